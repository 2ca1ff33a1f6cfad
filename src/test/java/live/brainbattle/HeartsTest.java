package live.brainbattle;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.Backend;
import server.SignedIn;
import server.TestServer;

/**
 * Hearts: the home screen shows the hearts the server has; with none left, start offers the
 * rewarded video, and after the video the hearts are loaded again from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class HeartsTest {

    /** The full hearts the home screen shows; -1 before it shows any. */
    static int full(final ImageView hearts) {
        final Drawable d = hearts.getDrawable();
        int full = 0;
        for (int i = 0; d instanceof LayerDrawable && i < ((LayerDrawable) d).getNumberOfLayers(); i++) {
            if (shadowOf(((LayerDrawable) d).getDrawable(i)).getCreatedFromResId() == R.drawable.like_full) {
                full++;
            }
        }
        return d instanceof LayerDrawable ? full : -1;
    }

    /** The running session's user, with no hearts left at the server. */
    static Backend.User noHearts(final Backend b) throws Exception {
        RandomMatchTest.home();
        final Backend.User me = SignedIn.me(b);
        synchronized (b) {
            me.hearts = 0;
        }
        return me;
    }

    @Test
    public void rewardedVideoReloadsTheHeartsFromTheServer() throws Exception {
        final Backend b = TestServer.backend();
        final Backend.User me = noHearts(b);
        final MainActivity home = SignedIn.start();
        final ImageView hearts = home.findViewById(R.id.iv_hearts);
        SignedIn.waitFor(() -> full(hearts) == 0);

        home.findViewById(R.id.bt_start).performClick();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // the ad network credits the watched video to the user on the server
        synchronized (b) {
            me.hearts = 1;
        }
        final int seen;
        synchronized (b) {
            seen = b.log.size();
        }
        dialog.findViewById(R.id.bt_cancel).performClick();
        SignedIn.waitFor(() -> full(hearts) == 1);
        assertTrue(RandomMatchTest.received(b, seen, l -> l.contains("/sop") && l.contains("gt=aap")));
    }
}
