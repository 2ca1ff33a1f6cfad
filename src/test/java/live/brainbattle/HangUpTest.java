/*
 * Tests ending a random match. An opponent is first queued on the server, then the match screen
 * opens and the test waits for the opponent's name. The test then either taps exit or moves the
 * pager to page 1. Each case searches the server log, from a position taken before the action, for
 * an "/ec" request naming the room with sw=0 for hanging up or sw=1 for swiping on. Swiping must
 * also show the next queued opponent and leave a different room id in the intent.
 */
package live.brainbattle;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import live.aha.activity.MatchFlipActivityApp;
import server.Backend;
import server.SignedIn;
import server.TestServer;

/**
 * End a match: hanging up tells the server the room has ended and closes the screen; swiping on
 * ends the room asking for the next one and meets the opponent the server names.
 */
@RunWith(RobolectricTestRunner.class)
public class HangUpTest {

    /**
     * True once the log after from holds a " /ec " request carrying d= the room and sw= the given
     * flag.
     */
    private static boolean ended(final Backend b, final int from, final String room, final String sw) {
        return RandomMatchTest.received(b, from, l -> l.contains(" /ec ") && l.contains("d=" + room) && l.contains("sw=" + sw));
    }

    @Test
    public void hangingUpEndsTheRoomOnTheServer() throws Exception {
        final Backend b = TestServer.backend();
        RandomMatchTest.otherWaits(b, "Ann");
        final ActivityController<MatchFlipActivityApp> screen = RandomMatchTest.start();
        final MatchFlipActivityApp match = screen.get();
        final String room = match.getIntent().getStringExtra("org.appspot.apprtc.ROOMID");
        final TextView opponent = match.findViewById(R.id.tv_name_battle_left);
        SignedIn.waitFor(() -> "Ann".contentEquals(opponent.getText()));
        final int seen;
        // The size is read under the backend's monitor, as the other log reads in these tests are.
        synchronized (b) {
            seen = b.log.size();
        }
        match.findViewById(R.id.bt_exit).performClick();
        // Finishing is checked right after the tap, before any server reply is awaited.
        assertTrue(match.isFinishing());
        SignedIn.waitFor(() -> ended(b, seen, room, "0"));
        // Walks the screen through the rest of its lifecycle so it does not stay alive into later
        // tests.
        screen.pause().stop().destroy();
    }

    @Test
    public void swipingOnMeetsTheNextOpponent() throws Exception {
        final Backend b = TestServer.backend();
        RandomMatchTest.otherWaits(b, "Abe");
        final ActivityController<MatchFlipActivityApp> screen = RandomMatchTest.start();
        final MatchFlipActivityApp match = screen.get();
        final String room = match.getIntent().getStringExtra("org.appspot.apprtc.ROOMID");
        final TextView opponent = match.findViewById(R.id.tv_name_battle_left);
        SignedIn.waitFor(() -> "Abe".contentEquals(opponent.getText()));
        // A second user is queued before the swipe so the server has a next opponent to name.
        RandomMatchTest.otherWaits(b, "Bea");
        final int seen;
        synchronized (b) {
            seen = b.log.size();
        }
        ((ViewPager) match.findViewById(R.id.vp)).setCurrentItem(1, false);
        SignedIn.waitFor(() -> ended(b, seen, room, "1"));
        SignedIn.waitFor(() -> "Bea".contentEquals(opponent.getText()));
        // The activity's intent must now carry the new room's id, unlike the one read at the
        // start.
        assertTrue(!room.equals(match.getIntent().getStringExtra("org.appspot.apprtc.ROOMID")));
        screen.pause().stop().destroy();
    }
}
