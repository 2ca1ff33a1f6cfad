package live.brainbattle;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import live.aha.activity.MatchFlipActivityApp;
import server.Backend;
import server.SignedIn;
import server.TestServer;

/** End a match: hanging up in a match tells the server the room has ended and closes the screen. */
@RunWith(RobolectricTestRunner.class)
public class HangUpTest {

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
        synchronized (b) {
            seen = b.log.size();
        }
        match.findViewById(R.id.bt_exit).performClick();
        assertTrue(match.isFinishing());
        SignedIn.waitFor(() -> RandomMatchTest.received(b, seen, l -> l.contains(" /ec ") && l.contains("d=" + room)));
        screen.pause().stop().destroy();
    }
}
