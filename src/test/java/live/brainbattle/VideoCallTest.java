/*
 * Runs two call flows for a fresh user and a second user made through a login post. In the first,
 * the chat's video-call item and its confirm dialog start SoloCallingActivityApp, and the backend
 * must log an /oc request naming the buddy. A decline broadcast for another room is then ignored,
 * while a frienddecline event for the call's room finishes the screen with a toast. In the second,
 * an offcall event starts the receiving screen from the application, and answering it starts
 * MatchFlipActivityApp for the offered room after an /accept request. Log sizes taken before each
 * step limit the checks to later requests.
 */
package live.brainbattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velbetro.sayhi.ChatActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import app.call.ui.ChatPanelBase;
import live.aha.activity.MatchFlipActivityApp;
import live.aha.activity.SoloCallingActivityApp;
import live.aha.activity.SoloReceivingActivity;
import server.Backend;
import server.SignedIn;
import server.TestServer;

/**
 * Video call: the chat's video call opens the calling screen in the room the server gives, and the
 * buddy's decline ends it; an offered call answered on the receiving screen is accepted on the
 * server and opens the call.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCallTest {

    /** A fresh user at home with another user; returns the other user. */
    static Backend.User buddy(final MainActivity home, final Backend b) throws Exception {
        // Camera, microphone and Bluetooth connect are granted up front, so no runtime permission
        // is missing when the call screens start.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT);
        // The post's JSON reply names the new user's id under "h", which the backend maps to its
        // user object.
        return b.user(RandomMatchTest.post("https://cdn0.example/l", "ed=x").getString("h"));
    }

    /** Taps the chat's video call and confirms it; the intent of the calling screen it starts. */
    static Intent videoCall(final ChatActivity chat) {
        // the ringback tone the calling screen plays
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + chat.getPackageName() + "/"
                + R.raw.tone_calling), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The menu item opens a confirmation dialog, and its bt_action button is what starts the
        // call.
        shadowOf(chat).clickMenuItem(R.id.action_video_chat);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_action).performClick();
        final Intent[] call = new Intent[1];
        // The calling screen starts after work on other threads, so the loop polls, and the
        // assignment inside the condition keeps the first non-null intent.
        SignedIn.waitFor(() -> (call[0] = shadowOf(chat).getNextStartedActivity()) != null);
        return call[0];
    }

    /** A decline for another room, as EventHandler broadcasts it, leaves this call and screen up. */
    static void otherRoomsDeclineKeeps(final Activity call, final ChatPanelBase panel) {
        assertNotNull(panel.currentPeer);
        // The extras carry a room id that is not this call's and a dt2 of 0; afterwards the panel
        // must still have its currentPeer and the activity must not be finishing.
        LocalBroadcastManager.getInstance(call).sendBroadcast(new Intent("10.friend.decline")
                .putExtra("live.10.dt", "another-room").putExtra("live.10.dt2", 0));
        // Local broadcasts reach their receivers through the main looper, so it is idled before
        // the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(panel.currentPeer);
        assertFalse(call.isFinishing());
    }

    @Test
    public void videoCallFromTheChatEndsOnTheBuddysDecline() throws Exception {
        final Backend b = TestServer.backend();
        final MainActivity home = RandomMatchTest.home();
        final Backend.User buddy = buddy(home, b);
        final ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("10s://chat/" + buddy.id))).setup().get();
        final int seen;
        // The log size is read under the backend's lock before the call, so received only
        // considers requests made after this point.
        synchronized (b) {
            seen = b.log.size();
        }
        final Intent[] call = {videoCall(chat)};
        assertEquals(SoloCallingActivityApp.class.getName(), call[0].getComponent().getClassName());
        SignedIn.waitFor(() -> RandomMatchTest.received(b, seen, l -> l.contains(" /oc ") && l.contains("h=" + buddy.id)));
        // The recorded calling intent is built into its activity here, so the screen's status text
        // and receivers can be checked.
        final ActivityController<SoloCallingActivityApp> screen = Robolectric.buildActivity(SoloCallingActivityApp.class, call[0]).setup();
        assertEquals(chat.getString(R.string.calling_video),
                ((TextView) screen.get().findViewById(R.id.tv_call_status)).getText().toString());
        otherRoomsDeclineKeeps(screen.get(), screen.get().getChatPanel());

        // f is the room id that the calling intent carries, so this decline matches the call,
        // unlike the broadcast above.
        b.deliver(SignedIn.me(b), new JSONObject().put("e", "aha").put("k", "frienddecline")
                .put("f", call[0].getStringExtra("org.appspot.apprtc.ROOMID")).put("gt", 0));
        SignedIn.waitFor(screen.get()::isFinishing);
        assertEquals(chat.getString(R.string.call_declined), ShadowToast.getTextOfLatestToast());
        // The screen is taken through pause, stop and destroy, so its lifecycle ends before the
        // next test.
        screen.pause().stop().destroy();
    }

    @Test
    public void anAnsweredOfferIsAcceptedAndOpensTheCall() throws Exception {
        final Backend b = TestServer.backend();
        final MainActivity home = RandomMatchTest.home();
        final Backend.User caller = buddy(home, b);
        // calls are taken on Wi-Fi
        shadowOf(home.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Earlier started activities are cleared, so the next one read from the application is the
        // screen the offer starts.
        shadowOf(home.getApplication()).clearNextStartedActivities();
        // The room is built from the caller's id, so caller 700061 gives "room700061"; the call
        // intent must carry the same string.
        final String room = "room" + caller.id;
        // u is a JSON string nested inside the event rather than an object, and names the caller
        // by h and n.
        b.deliver(SignedIn.me(b), new JSONObject().put("e", "aha").put("k", "offcall").put("f", room).put("gt", 0)
                .put("u", new JSONObject().put("h", caller.id).put("n", "Finn").toString()));
        final Intent[] ring = new Intent[1];
        SignedIn.waitFor(() -> (ring[0] = shadowOf(home.getApplication()).getNextStartedActivity()) != null);
        final SoloReceivingActivity receiving = Robolectric.buildActivity(SoloReceivingActivity.class, ring[0]).setup().get();
        final int seen;
        synchronized (b) {
            seen = b.log.size();
        }
        receiving.findViewById(R.id.bt_answer).performClick();
        final Intent[] call = new Intent[1];
        SignedIn.waitFor(() -> (call[0] = shadowOf(receiving).getNextStartedActivity()) != null);
        assertEquals(MatchFlipActivityApp.class.getName(), call[0].getComponent().getClassName());
        assertEquals(room, call[0].getStringExtra("org.appspot.apprtc.ROOMID"));
        // No wait is used here: the /accept request must already be in the log after seen by the
        // time the call screen has started.
        assertTrue(RandomMatchTest.received(b, seen, l -> l.contains(" /accept ")));
    }
}
