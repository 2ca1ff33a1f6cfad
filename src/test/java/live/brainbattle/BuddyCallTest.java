/*
 * Drives both directions of a buddy call against the shared test server. The outgoing test stores
 * a buddy contact, taps it in SelectBuddyActivity, checks the "/oc" request and the started game
 * screen, then delivers a "frienddecline" event for that room. The incoming test delivers a
 * "friendcall" event and opens the screen it starts. Server events reach the app through
 * Backend.deliver to the signed-in user.
 */
package live.brainbattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import app.buddy.BuddyStore;
import app.chat.Contact;
import live.aha.activity.SoloReceivingActivity;
import server.Backend;
import server.SignedIn;
import server.TestServer;

/**
 * Buddy call: "Play with a buddy" lists the buddies, a tap asks the server for a room and opens
 * the game call screen, and the buddy's decline ends it with the decline message; a buddy's call
 * rings on the receiving screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BuddyCallTest {

    @Test
    public void buddysDeclineEndsTheGameCall() throws Exception {
        final Backend b = TestServer.backend();
        final MainActivity home = RandomMatchTest.home();
        final Backend.User me = SignedIn.me(b);
        final Backend.User buddy = VideoCallTest.buddy(home, b);
        // The profile name is changed under the backend's lock, like every other backend write
        // here.
        synchronized (b) {
            buddy.profile.put("n", "Carol");
        }
        final Contact contact = new Contact(0, buddy.id, "Carol");
        BuddyStore.refreshBuddy(home.getContentResolver(), contact);
        // The dialog record is stored along with the contact so the buddy has a row in the select
        // list.
        BuddyStore.updateDialogRecord(home, contact, 0, System.currentTimeMillis());

        home.findViewById(R.id.bt_start_buddy).performClick();
        final Intent select = shadowOf(home).getNextStartedActivity();
        assertEquals(SelectBuddyActivity.class.getName(), select.getComponent().getClassName());
        final SelectBuddyActivity pick = Robolectric.buildActivity(SelectBuddyActivity.class, select).setup().get();
        final RecyclerView list = pick.findViewById(R.id.list);
        // The list is measured and laid out by hand so its first row exists as a child to click.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // The log size before the tap lets the "/oc" check below look only at requests made after
        // it.
        final int seen;
        synchronized (b) {
            seen = b.log.size();
        }
        list.getChildAt(0).performClick();
        final Intent[] call = new Intent[1];
        // The started intent is kept in a one-element array because a lambda cannot assign to a
        // local variable.
        SignedIn.waitFor(() -> (call[0] = shadowOf(pick).getNextStartedActivity()) != null);
        assertEquals(SoloGameActivityApp.class.getName(), call[0].getComponent().getClassName());
        // The request must both use "/oc" and name the buddy with "h=" and the buddy's id.
        assertTrue(RandomMatchTest.received(b, seen, l -> l.contains("/oc") && l.contains("h=" + buddy.id)));
        final ActivityController<SoloGameActivityApp> screen = Robolectric.buildActivity(SoloGameActivityApp.class, call[0]).setup();
        final SoloGameActivityApp game = screen.get();
        // Runs VideoCallTest's shared check on this game screen and its chat panel before the real
        // decline is sent.
        VideoCallTest.otherRoomsDeclineKeeps(game, game.getChatPanel());

        // The "f" value is the room id from the call intent, so the decline targets this call;
        // "gt" is 0.
        b.deliver(me, new JSONObject().put("e", "aha").put("k", "frienddecline")
                .put("f", call[0].getStringExtra("org.appspot.apprtc.ROOMID")).put("gt", 0));
        SignedIn.waitFor(game::isFinishing);
        assertEquals(game.getString(R.string.call_declined), ShadowToast.getTextOfLatestToast());
        // Tears the screen down in lifecycle order so it does not carry over into later tests.
        screen.pause().stop().destroy();
    }

    @Test
    public void buddysCallShowsTheReceivingScreen() throws Exception {
        final Backend b = TestServer.backend();
        final MainActivity home = RandomMatchTest.home();
        final Backend.User me = SignedIn.me(b);
        final Backend.User buddy = VideoCallTest.buddy(home, b);
        // the phone is on Wi-Fi, where calls are taken
        shadowOf(home.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Clearing earlier starts means the next started activity can only come from the incoming
        // call.
        shadowOf(home.getApplication()).clearNextStartedActivities();
        // "u" carries the caller's details as a JSON string inside the event, with "h" as the
        // buddy id and "n" as "Dave".
        b.deliver(me, new JSONObject().put("e", "aha").put("k", "friendcall").put("f", "room" + buddy.id)
                .put("gt", 2).put("u", new JSONObject().put("h", buddy.id).put("n", "Dave").toString()));
        final Intent[] ring = new Intent[1];
        SignedIn.waitFor(() -> (ring[0] = shadowOf(home.getApplication()).getNextStartedActivity()) != null);
        assertEquals(SoloReceivingActivity.class.getName(), ring[0].getComponent().getClassName());
        final SoloReceivingActivity receiving = Robolectric.buildActivity(SoloReceivingActivity.class, ring[0]).setup().get();
        // The name shown comes from the "n" field in "u", not from the stored buddy.
        assertEquals("Dave", ((TextView) receiving.findViewById(R.id.tv_name)).getText().toString());
    }
}
