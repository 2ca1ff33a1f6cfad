package live.brainbattle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.LayerDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.buddy.BuddyStore;
import app.request.ConnectionChecker;
import server.Backend;
import server.SignedIn;
import server.TestServer;

/** Buy a heart: with no hearts left, the wait-or-pay dialog's pay button buys one for points. */
@RunWith(RobolectricTestRunner.class)
public class BuyHeartTest {

    /** The full hearts the home screen shows. */
    private static int full(final ImageView hearts) {
        final LayerDrawable d = (LayerDrawable) hearts.getDrawable();
        int full = 0;
        for (int i = 0; i < d.getNumberOfLayers(); i++) {
            full += shadowOf(d.getDrawable(i)).getCreatedFromResId() == R.drawable.like_full ? 1 : 0;
        }
        return full;
    }

    @Test
    public void payingPointsBuysAHeart() throws Exception {
        final Backend b = TestServer.backend();
        RandomMatchTest.home();
        final Backend.User me = b.users().stream()
                .filter(u -> u.session.equals(ConnectionChecker.sessionId)).findFirst().get();
        synchronized (b) {
            me.hearts = 0;
        }
        final MainActivity home = SignedIn.start();
        final ImageView hearts = home.findViewById(R.id.iv_hearts);
        SignedIn.waitFor(() -> full(hearts) == 0);
        GiftsTest.points(b, me, Backend.HP_PRICE + 5);

        home.findViewById(R.id.bt_start).performClick();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.bt_action).performClick();
        SignedIn.waitFor(() -> full(hearts) == 1);
        synchronized (b) {
            assertEquals(5, me.points);
            assertEquals(1, me.hearts);
        }
        SignedIn.waitFor(() -> BuddyStore.latestSeq == 5);
    }
}
