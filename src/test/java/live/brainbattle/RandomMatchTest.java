package live.brainbattle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;


import com.velbetro.sayhi.ChatService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.Predicate;

import live.aha.activity.MatchFlipActivityApp;
import server.Backend;
import server.SignedIn;
import server.TestServer;

/**
 * Random match: another server user waits for a match, the user presses start on the home screen,
 * the server pairs both call requests in one room, the match screen joins it and shows the other
 * user as the opponent.
 */
@RunWith(RobolectricTestRunner.class)
public class RandomMatchTest {

    /** A request to the stand-in server as another client would send it. */
    static JSONObject post(final String url, final String body) throws Exception {
        final HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /**
     * The home screen of a fresh sign-in, so events reach this test's application, once the app
     * is connected for events (before that, start only asks to try later).
     */
    static MainActivity home() throws Exception {
        final MainActivity home = HomeTabsTest.start();
        SignedIn.waitFor(() -> {
            try {
                return ChatService.getInstance(home).isReady();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        return home;
    }

    /** Whether the server has received a request (from the given index of its log on) that matches. */
    static boolean received(final Backend b, final int from, final Predicate<String> request) {
        synchronized (b) {
            return b.log.subList(from, b.log.size()).stream().anyMatch(request);
        }
    }

    /** Another user signs in and asks for a match first; returns that user. */
    static Backend.User otherWaits(final Backend b, final String name) throws Exception {
        final String session = post("https://cdn0.example/l", "ed=x").getString("s");
        while (post("https://cdn.example/api/call", "s=" + session).has("u")) {
            // a match request left waiting was taken; ask again so this user waits
        }
        final Backend.User other = b.users().stream().filter(u -> u.session.equals(session)).findFirst().get();
        synchronized (b) {
            other.profile.put("n", name);
        }
        return other;
    }

    /** The user presses start on the home screen; returns the match screen the app opens. */
    static ActivityController<MatchFlipActivityApp> start() throws Exception {
        final MainActivity home = home();
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT);
        home.findViewById(R.id.bt_start).performClick();
        final Intent[] next = new Intent[1];
        SignedIn.waitFor(() -> (next[0] = shadowOf(home).getNextStartedActivity()) != null);
        assertEquals(MatchFlipActivityApp.class.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(MatchFlipActivityApp.class, next[0]).setup();
    }

    @Test
    public void startMeetsTheUserWaitingInTheRoomTheServerAnswers() throws Exception {
        final Backend b = TestServer.backend();
        otherWaits(b, "Alice");
        final ActivityController<MatchFlipActivityApp> screen = start();
        final MatchFlipActivityApp match = screen.get();
        final String room = match.getIntent().getStringExtra("org.appspot.apprtc.ROOMID");
        SignedIn.waitFor(() -> received(b, 0, l -> l.equals("eu.api-server.example /join/" + room + " {}")));
        final TextView opponent = match.findViewById(R.id.tv_name_battle_left);
        SignedIn.waitFor(() -> "Alice".contentEquals(opponent.getText()));
        screen.pause().stop().destroy();
    }
}
