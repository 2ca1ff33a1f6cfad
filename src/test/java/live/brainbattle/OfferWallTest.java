/*
 * Opens the points screen from the home screen, finds the offer-wall fragment's list among the
 * activity's fragments, and polls layout until the server's two offers are shown. It then checks
 * their order and labels, and that a tap starts a view intent for the offer's page.
 */
package live.brainbattle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.call.AvatarHelper;

import com.velbetro.sayhi.points.BuyPointsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.SignedIn;

/** Offer wall: the points screen's second tab lists the server's offers; a tap opens the offer's page. */
@RunWith(RobolectricTestRunner.class)
public class OfferWallTest {

    @Test
    public void theOffersAreListedAndATapOpensTheOffersPage() {
        final MainActivity main = SignedIn.start();
        AvatarHelper.openBuyPoints(main);
        final BuyPointsActivity a = Robolectric.buildActivity(BuyPointsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView found = null;
        // The list is searched for through the fragment manager, because the offer wall lives
        // inside a fragment of the activity.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof BuyPointsActivity.OfferWallFragment) {
                found = f.getView().findViewById(R.id.list);
            }
        }
        // The result is copied into a final local so the lambda below can capture it.
        final RecyclerView list = found;
        // Measures and lays out again on every poll, since the offers arrive asynchronously and
        // rows only exist after a layout.
        SignedIn.waitFor(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            return list.getChildCount() == 2;
        });
        // the newest offer comes first
        assertEquals("Block Puzzle", ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        // The second, older offer shows its points as "300P".
        assertEquals("300P", ((TextView) list.getChildAt(1).findViewById(R.id.tv_points)).getText().toString());
        // Tapping a row starts an ACTION_VIEW intent with that offer's page as its data.
        list.getChildAt(1).performClick();
        final Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://offers.example/example.wordquiz", page.getDataString());
    }
}
