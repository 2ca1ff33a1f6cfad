package live.brainbattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import app.buddy.BuddyStore;
import app.chat.Contact;
import app.request.ConnectionChecker;
import server.Backend;
import server.SignedIn;
import server.TestServer;

/**
 * Buddy call: "Play with a buddy" lists the buddies, a tap asks the server for a room and opens
 * the game call screen, and the buddy's decline ends it with the decline message.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class BuddyCallTest {

    @Test
    public void buddysDeclineEndsTheGameCall() throws Exception {
        final Backend b = TestServer.backend();
        final MainActivity home = SignedIn.start();
        final Backend.User me = b.users().stream()
                .filter(u -> u.session.equals(ConnectionChecker.sessionId)).findFirst().get();
        final String session = RandomMatchTest.post("https://cdn0.example/l", "ed=x").getString("s");
        final Backend.User buddy = b.users().stream().filter(u -> u.session.equals(session)).findFirst().get();
        buddy.profile.put("name", "Carol");
        final Contact contact = new Contact(0, buddy.id, "Carol");
        BuddyStore.refreshBuddy(home.getContentResolver(), contact);
        BuddyStore.updateDialogRecord(home, contact, 0, System.currentTimeMillis());
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT);

        home.findViewById(R.id.bt_start_buddy).performClick();
        final Intent select = shadowOf(home).getNextStartedActivity();
        assertEquals(SelectBuddyActivity.class.getName(), select.getComponent().getClassName());
        final SelectBuddyActivity pick = Robolectric.buildActivity(SelectBuddyActivity.class, select).setup().get();
        final RecyclerView list = pick.findViewById(R.id.list);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        final int seen = b.log.size();
        list.getChildAt(0).performClick();
        final Intent[] call = new Intent[1];
        SignedIn.waitFor(() -> (call[0] = shadowOf(pick).getNextStartedActivity()) != null);
        assertEquals(SoloGameActivityApp.class.getName(), call[0].getComponent().getClassName());
        assertTrue(b.log.subList(seen, b.log.size()).stream().anyMatch(l -> l.contains("/oc") && l.contains("h=" + buddy.id)));
        final SoloGameActivityApp game = Robolectric.buildActivity(SoloGameActivityApp.class, call[0]).setup().get();

        b.deliver(me, new JSONObject().put("e", "aha").put("k", "frienddecline")
                .put("f", call[0].getStringExtra("org.appspot.apprtc.ROOMID")).put("gt", 0));
        SignedIn.waitFor(game::isFinishing);
        assertEquals(game.getString(R.string.call_declined), ShadowToast.getTextOfLatestToast());
    }
}
