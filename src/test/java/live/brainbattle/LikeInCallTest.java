/*
 * Pairs with a waiting user named Liz, taps the like button, and then checks the backend log for
 * an HTTP call and a room frame.
 */
package live.brainbattle;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import live.aha.activity.MatchFlipActivityApp;
import server.Backend;
import server.SignedIn;
import server.TestServer;

/** Like in a call: the like button tells the server and sends the like through the room to the opponent. */
@RunWith(RobolectricTestRunner.class)
public class LikeInCallTest {

    @Test
    public void theLikeReachesTheServerAndTheRoom() throws Exception {
        final Backend b = TestServer.backend();
        final Backend.User other = RandomMatchTest.otherWaits(b, "Liz");
        final ActivityController<MatchFlipActivityApp> screen = RandomMatchTest.start();
        final MatchFlipActivityApp match = screen.get();
        final String room = match.getIntent().getStringExtra("org.appspot.apprtc.ROOMID");
        final TextView opponent = match.findViewById(R.id.tv_name_battle_left);
        SignedIn.waitFor(() -> "Liz".contentEquals(opponent.getText()));
        // The log length is read under the backend's lock, so both searches below only look at
        // entries added after the tap.
        final int seen;
        synchronized (b) {
            seen = b.log.size();
        }
        match.findViewById(R.id.bt_zan).performClick();
        // The counter reads 1 right after the click, before any server reply has been awaited.
        assertEquals("1", ((TextView) match.findViewById(R.id.tv_zan)).getText().toString());
        // The like reaches the server's zanuser endpoint.
        SignedIn.waitFor(() -> RandomMatchTest.received(b, seen, l -> l.startsWith("cdn.example /api/zanuser ")));
        // the like travels through the room's channel to the opponent
        SignedIn.waitFor(() -> RandomMatchTest.received(b, seen, l -> l.startsWith("ws ") && l.contains("zan")
                && l.contains(room) && l.contains(other.id)));
        screen.pause().stop().destroy();
    }
}
