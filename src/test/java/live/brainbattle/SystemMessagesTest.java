/*
 * Drives the home screen against the backend with two system events for the signed-in user. The
 * test waits until each one shows as a message-center row and as the notification text, then opens
 * that notification's chat and taps the crystals row. The backend's user object is shared state:
 * its crystal count is raised before the second event, so the event and the expected text carry
 * the same total. The steps must run in order, because each later wait reads the latest
 * notification under one id.
 */
package live.brainbattle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.velbetro.sayhi.ChatService;
import com.velbetro.sayhi.chatroom.CrystalActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.Backend;
import server.SignedIn;
import server.TestServer;

/**
 * Job: points added and crystals won come as system messages of the message center; a tap on the
 * crystals one opens the redeem dialog, whose redeem button opens the crystals screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemMessagesTest {

    /**
     * Reads the one notification posted under the hashCode of "10003" and compares its EXTRA_TEXT
     * to text. String.valueOf turns a missing text into "null", so a notification with no text
     * never matches a real expected string.
     */
    private static boolean notified(NotificationManager nm, String text) {
        final Notification n = shadowOf(nm).getNotification("10003".hashCode());
        return n != null && text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
    }

    @Test
    public void pointsAndCrystalsShowAsSystemMessages() throws Exception {
        final MainActivity a = HomeTabsTest.start();
        final Backend backend = TestServer.backend();
        final Backend.User me = backend.user(ChatService.myHiNo);
        final NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        final String points = a.getString(R.string.sys_msg_new_points_added, "25");
        backend.deliver(me, new JSONObject().put("e", "esm").put("gt", 3).put("d", 25));
        SignedIn.waitFor(() -> ReceiveChatTest.rows("s://" + points) == 1 && notified(nm, points));
        // The total is raised on the backend's user first, so c2 in the event and the second
        // number in the expected string are the same value; a user holding 5 gives 8 in both.
        me.crystals += 3;
        backend.deliver(me, new JSONObject().put("e", "aha").put("k", "ac").put("c1", 3).put("c2", me.crystals));
        final String crystals = a.getString(R.string.watch_video_got_free_crystal, "3", String.valueOf(me.crystals))
                + " " + a.getString(R.string.crystal_explain);
        // the later message's notification replaces the earlier one's
        SignedIn.waitFor(() -> ReceiveChatTest.rows("s://" + crystals) == 1 && notified(nm, crystals));

        // the message center's notification opens its chat
        final Notification n = shadowOf(nm).getNotification("10003".hashCode());
        // Rebuilds MainActivity from the intent the notification's PendingIntent saved, as a tap
        // would; the chat it then starts is read back as its next started activity.
        final MainActivity tapped = Robolectric.buildActivity(MainActivity.class,
                shadowOf(n.contentIntent).getSavedIntent()).setup().get();
        final Intent open = shadowOf(tapped).getNextStartedActivity();
        // The chat's class is taken from the started intent's component name, so the test works
        // whichever chat activity MainActivity routes to; the cast assumes it is an Activity.
        final Activity chat = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(
                open.getComponent().getClassName()), open).setup().get();
        final RecyclerView list = chat.findViewById(android.R.id.list);
        final View[] row = new View[1];
        // RecyclerView only makes rows after layout, so each pass lays the list out again and
        // scans its children, keeping the last one whose text contains the crystals string. The
        // wait ends once that row exists and the list's text holds the points message followed by
        // "|".
        SignedIn.waitFor(() -> {
            GiftsTest.layout(list);
            for (int i = 0; i < list.getChildCount(); i++) {
                final String shown = HomeTabsTest.texts(list.getChildAt(i));
                if (shown.contains(crystals)) {
                    row[0] = list.getChildAt(i);
                }
            }
            return row[0] != null && HomeTabsTest.texts(list).contains(points + "|");
        });

        // The click on the crystals row shows the redeem dialog; the click on its bt_cancel must
        // make the chat start CrystalActivity.
        row[0].performClick();
        final Dialog redeem = ShadowDialog.getLatestDialog();
        redeem.findViewById(R.id.bt_cancel).performClick();
        assertEquals(CrystalActivity.class.getName(),
                shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
    }
}
