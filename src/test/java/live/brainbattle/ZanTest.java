/*
 * Delivers a zan event from user 700061 named Jo and waits for any notification whose text
 * contains the zan_got_new_likes_aha string. It then checks that an intent with the action
 * "10.nlks" was also broadcast.
 */
package live.brainbattle;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.velbetro.sayhi.ChatService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.Backend;
import server.SignedIn;
import server.TestServer;

/** Job: another user likes (zan) me; the like arrives over the events socket as a notification. */
@RunWith(RobolectricTestRunner.class)
public class ZanTest {

    @Test
    public void aLikeFromAnotherUserIsNotified() throws Exception {
        final MainActivity a = HomeTabsTest.start();
        final Backend backend = TestServer.backend();
        backend.deliver(backend.user(ChatService.myHiNo), new JSONObject().put("e", "aha").put("k", "zan")
                .put("f", "700061").put("n", "Jo"));
        final NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        final String likes = a.getString(R.string.zan_got_new_likes_aha);
        // Any posted notification may match, not just one id, and contains lets the string sit
        // inside longer text.
        SignedIn.waitFor(() -> shadowOf(nm).getAllNotifications().stream().anyMatch(n ->
                String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).contains(likes)));
        // getBroadcastIntents keeps the broadcasts sent so far, so this one only needs to have
        // been sent before the check; its order against the notification is not checked.
        assertTrue(shadowOf(a).getBroadcastIntents().stream().anyMatch(i -> "10.nlks".equals(i.getAction())));
    }
}
