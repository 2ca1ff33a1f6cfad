/*
 * Checks that a user with zero hearts and enough points buys one heart from the dialog and has the
 * price taken off their points.
 */
package live.brainbattle;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.buddy.BuddyStore;
import server.Backend;
import server.SignedIn;
import server.TestServer;

/** Buy a heart: with no hearts left, the wait-or-pay dialog's pay button buys one for points. */
@RunWith(RobolectricTestRunner.class)
public class BuyHeartTest {

    @Test
    public void payingPointsBuysAHeart() throws Exception {
        final Backend b = TestServer.backend();
        final Backend.User me = HeartsTest.noHearts(b);
        final MainActivity home = SignedIn.start();
        final ImageView hearts = home.findViewById(R.id.iv_hearts);
        // Waits until the hearts view shows none, so the dialog opens in its no-hearts form.
        SignedIn.waitFor(() -> HeartsTest.full(hearts) == 0);
        // HP_PRICE + 5 points means exactly 5 are left after one purchase, as checked below.
        GiftsTest.points(b, me, Backend.HP_PRICE + 5);

        home.findViewById(R.id.bt_start).performClick();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.bt_action).performClick();
        SignedIn.waitFor(() -> HeartsTest.full(hearts) == 1);
        synchronized (b) {
            assertEquals(5, me.points);
            assertEquals(1, me.hearts);
        }
        // Also waits for BuddyStore.latestSeq to reach 5 before the test ends.
        SignedIn.waitFor(() -> BuddyStore.latestSeq == 5);
    }
}
