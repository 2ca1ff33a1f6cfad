/*
 * Checks the rank list against the server's level ranking over three openings of RankListActivity
 * from one intent taken from the home screen's rank button. The first opening checks the header's
 * first entry and the list's length. The second opening, after this user's star count changes,
 * checks that the held ranking is replaced. The third opening checks that each user is held once.
 * Server state is changed only while holding the backend's lock, since the server reads it on its
 * own thread.
 */
package live.brainbattle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.chat.Contact;
import app.request.LevelRankRequest;
import server.Backend;
import server.SignedIn;
import server.TestServer;

/** Rank list: the home screen's rank button opens RankListActivity with the server's level ranking. */
@RunWith(RobolectricTestRunner.class)
public class RankListTest {

    @Test
    public void rankButtonShowsTheServersRanking() throws Exception {
        final Backend b = TestServer.backend();
        final MainActivity home = RandomMatchTest.home();
        final Backend.User me = SignedIn.me(b);
        // This user's level and stars are set before the rank screen asks for the ranking, so the
        // answer already carries them.
        synchronized (b) {
            me.level = 98;
            me.star = 2;
        }
        home.findViewById(R.id.bt_rank_list).performClick();
        final Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(RankListActivity.class.getName(), next.getComponent().getClassName());
        final Activity rank = Robolectric.buildActivity(RankListActivity.class, next).setup().get();
        // Child 1 of the header is read as the first ranked entry, and it stays hidden until the
        // ranking has arrived.
        final ViewGroup first = (ViewGroup) ((ViewGroup) rank.findViewById(R.id.rank_header)).getChildAt(1);
        SignedIn.waitFor(() -> first.getVisibility() == View.VISIBLE);
        // With the stored level set to 98, the entry is expected to read "Lv 99".
        assertEquals("Lv 99", ((TextView) first.getChildAt(2)).getText().toString());
        final RecyclerView list = rank.findViewById(android.R.id.list);
        // The header takes three users and the list takes the rest. For example, 5 users give 2
        // list rows, and max(0, …) keeps fewer than three users at 0.
        assertEquals(Math.max(0, b.users().size() - 3), list.getAdapter().getItemCount());

        // the ranking changed: reopened, the new ranking replaces the one held
        synchronized (b) {
            me.star = 3;
        }
        final Activity changed = Robolectric.buildActivity(RankListActivity.class, next).setup().get();
        final View head = ((ViewGroup) changed.findViewById(R.id.rank_header)).getChildAt(1);
        SignedIn.waitFor(() -> head.getVisibility() == View.VISIBLE);
        // A changed ranking must replace the held list rather than add to it, so its size equals
        // the user count.
        assertEquals(b.users().size(), LevelRankRequest.rankList.size());

        // reopened, the app sends the version it holds and lists each user once
        final Activity again = Robolectric.buildActivity(RankListActivity.class, next).setup().get();
        final View top = ((ViewGroup) again.findViewById(R.id.rank_header)).getChildAt(1);
        SignedIn.waitFor(() -> top.getVisibility() == View.VISIBLE);
        // Counting distinct hiNo values catches a user listed twice after merging with the held
        // version.
        assertEquals(b.users().size(), LevelRankRequest.rankList.stream().map(c -> ((Contact) c).hiNo).distinct().count());
        assertEquals(b.users().size(), LevelRankRequest.rankList.size());
    }
}
