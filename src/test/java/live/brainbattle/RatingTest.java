/*
 * Opens RateListActivity as the rating prompt would, with its extra set to 3, and fills the dialog
 * fragment it shows under the tag "rate". It submits the dialog, then checks that the title
 * appears in the app's rate list and that the server recorded a rating from this user.
 */
package live.brainbattle;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.velbetro.sayhi.ChatService;
import com.velbetro.sayhi.RateListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.SignedIn;
import server.TestServer;

/** Rating: the rating dialog's submit is accepted by the server and the rating is listed. */
@RunWith(RobolectricTestRunner.class)
public class RatingTest {

    @Test
    public void aRatingIsAccepted() {
        final MainActivity a = HomeTabsTest.start();
        // as the rating prompt's in-app button opens it
        final RateListActivity rate = Robolectric.buildActivity(RateListActivity.class,
                new Intent(a, RateListActivity.class).putExtra("live.10.dt", 3)).setup().get();
        // The dialog is looked up by its fragment tag, because setup() has already shown it.
        final Dialog d = ((DialogFragment) rate.getSupportFragmentManager().findFragmentByTag("rate")).getDialog();
        ((EditText) d.findViewById(R.id.et_rate_title)).setText("Fun quiz");
        d.findViewById(R.id.btn_commit).performClick();
        SignedIn.waitFor(() -> RateListActivity.getRateList().stream().anyMatch(i -> "Fun quiz".equals(i.title)));
        // The server keeps ratings by the rater's id, so the signed-in user's myHiNo must be among
        // them.
        assertTrue(TestServer.backend().ratings.contains(ChatService.myHiNo));
    }
}
