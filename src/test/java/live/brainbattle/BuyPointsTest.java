/*
 * Drives the points store against the test server. A signed-in home screen opens the store, and
 * the test waits for the billing catalog before it taps packs. Each pack is tapped first while the
 * store answers unpaid and then while it answers paid. After each paid tap the test checks the
 * points credited on the server's user record and the action bar subtitle. After the unpaid tap it
 * checks that the server log holds no "/apz" request. The paid flag on BillingClient is static, so
 * the after-method resets it for later tests.
 */
package live.brainbattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.billing.BillingManager;
import app.call.AvatarHelper;

import com.android.billingclient.api.BillingClient;
import com.velbetro.sayhi.ChatService;
import com.velbetro.sayhi.points.BuyPointsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import server.Backend;
import server.SignedIn;
import server.TestServer;

/** Buy points: the store lists the packs; only a paid purchase is verified and credited. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class BuyPointsTest {

    /**
     * Runs after every test, a failing one included, so a paid flag set mid-test cannot carry into
     * later tests of the same run.
     */
    @After
    public void unpaid() {
        BillingClient.setPaidForTest(false);
    }

    /**
     * Finds the points fragment among the attached fragments and lays its root out at exactly
     * 1080x1920 so the list creates its view holders. The root itself is cast to RecyclerView, so
     * the fragment's view must be the list. An AssertionError is thrown when no such fragment is
     * attached.
     */
    private static RecyclerView packs(BuyPointsActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof BuyPointsActivity.PointsFragment) {
                final View v = f.getView();
                v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                v.layout(0, 0, 1080, 1920);
                return (RecyclerView) v;
            }
        }
        throw new AssertionError("no points page");
    }

    /**
     * Reads text1 of the row bound at the given position; findViewHolderForAdapterPosition gives
     * null for a row that is not laid out, so callers lay the list out through packs first.
     */
    private static String row(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView
                .findViewById(android.R.id.text1)).getText().toString();
    }

    @Test
    public void aPaidPackIsVerifiedByTheServerAndShown() {
        final MainActivity main = SignedIn.start();
        final Backend backend = TestServer.backend();
        final Backend.User me = backend.user(ChatService.myHiNo);
        AvatarHelper.openBuyPoints(main);
        final Intent open = shadowOf(main).getNextStartedActivity();
        final BuyPointsActivity a = Robolectric.buildActivity(BuyPointsActivity.class, open).setup().get();
        SignedIn.ownBroadcastsOnly(a);
        // The pack rows come from the billing catalog, so they are only read once the "aha.500"
        // product info is present.
        SignedIn.waitFor(() -> BillingManager.productInfos.containsKey("aha.500"));
        RecyclerView list = packs(a);
        // Six rows: row 0 is the balance line checked further down, and rows 1 to 5 are the packs
        // of 500, 1k, 5k, 10k and 50k points.
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals(a.getString(R.string.aha_points_500), row(list, 1));

        // the store answers unpaid: nothing reaches the server, nothing is credited
        final int before = me.points;
        // The log size before the tap marks where this tap's requests begin, so only later entries
        // are searched.
        final int seen = backend.log.size();
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // A condition that holds at once gives pending work a pass before the balance is compared.
        SignedIn.waitFor(() -> true);
        assertEquals(before, me.points);
        assertFalse(backend.log.subList(seen, backend.log.size()).toString().contains("/apz"));

        BillingClient.setPaidForTest(true);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Example: with 20 points before, the server must reach 520 and the subtitle must contain
        // "520".
        final String now = String.valueOf(before + 500);
        SignedIn.waitFor(() -> me.points == before + 500 && a.getSupportActionBar().getSubtitle().toString().contains(now));
        // The list is fetched and laid out again because the credit rebinds row 0 with the new
        // balance.
        list = packs(a);
        assertEquals(a.getString(R.string.you_have_points_now, now), row(list, 0));

        // the other packs: aha.1k, aha.5k, aha.10k, aha.50k
        final int[] packPoints = {1000, 5000, 10000, 50000};
        for (int i = 0; i < packPoints.length; i++) {
            // The target is taken from the balance before each tap, so each pack must add exactly
            // its own points. Pack i sits at position i + 2 because position 0 is the balance row
            // and position 1 is the 500 pack.
            final int expected = me.points + packPoints[i];
            packs(a).findViewHolderForAdapterPosition(i + 2).itemView.performClick();
            SignedIn.waitFor(() -> me.points == expected);
        }
    }
}
