/*
 * Tests the home screen's pager. Rows written through BuddyStore into the history, recent and
 * hot-list providers must show on pages 0, 1 and 2. A second test stops the home screen and writes
 * a recent row, then checks that the chats page keeps the same open cursor until the screen
 * resumes. A third checks that the points view opens the store. The start, texts and showsOnPage
 * helpers are shared with other tests, and start ends any session left in statics before signing
 * in.
 */
package live.brainbattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.velbetro.sayhi.ChatService;
import com.velbetro.sayhi.points.BuyPointsActivity;

import app.buddy.BuddyStore;
import app.chat.Contact;
import app.chat.QueueEntry;
import app.listing.ChatsFragment;
import server.SignedIn;

/** Job: the home screen's three tabs show the rows of the history, recent and hot-list providers. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {

    /**
     * A returning user's start in a new session: the session a test before left in the app's
     * statics is ended first, as the app ends its chat service.
     */
    static MainActivity start() {
        // Statics outlive a test within one run, so a session left by an earlier test is ended
        // through the chat service first; any failure of exit becomes an AssertionError.
        if (TrackingInstant.hasSession()) {
            try {
                ChatService.getInstance(ApplicationProvider.getApplicationContext()).exit();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        return SignedIn.start();
    }

    /**
     * Joins the text of every TextView under v, depth first, each followed by '|', e.g. rows "Ann"
     * and "Bob" give "Ann|Bob|".
     */
    static String texts(View v) {
        final StringBuilder out = new StringBuilder();
        if (v instanceof TextView) {
            out.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** Turns to the page and waits until its list shows the name. */
    static void showsOnPage(MainActivity a, int page, String name) {
        final ViewPager pager = a.findViewById(R.id.viewpager);
        pager.setCurrentItem(page);
        final String[] shown = {""};
        try {
            SignedIn.waitFor(() -> {
                // The page's fragment can exist before its view, so a null view just leaves the
                // last text and polls again.
                final View v = ((Fragment) pager.getAdapter().instantiateItem(pager, page)).getView();
                if (v != null) {
                    v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                    v.layout(0, 0, 1080, 1920);
                    shown[0] = texts(v);
                }
                // A substring match, so the name may sit anywhere in the joined row texts.
                return shown[0].contains(name);
            });
        } catch (AssertionError e) {
            // The wait's AssertionError is turned into a message naming the page and the last text
            // it showed, rows separated by '|'.
            fail("page " + page + " shows [" + shown[0] + "], not " + name);
        }
    }

    @Test
    public void tabsShowTheProvidersRows() {
        final MainActivity a = start();
        final ContentResolver cr = ApplicationProvider.getApplicationContext().getContentResolver();
        final Contact played = new Contact(1, "700001", "Quizmaster Ann");
        // Each name goes to its own provider: history through insertHistory, recent through
        // refreshRecentProvider, hot through updateDialogRecord, the last two after storing the
        // buddy.
        BuddyStore.insertHistory(cr, new QueueEntry(played, 1));
        final Contact chatted = new Contact(1, "700002", "Chatty Bob");
        BuddyStore.refreshBuddy(cr, chatted);
        BuddyStore.refreshRecentProvider(cr, chatted.hiNo, (short) 1, System.currentTimeMillis());
        final Contact hot = new Contact(1, "700003", "Hot Carla");
        BuddyStore.refreshBuddy(cr, hot);
        BuddyStore.updateDialogRecord(ApplicationProvider.getApplicationContext(), hot, 0, System.currentTimeMillis());

        showsOnPage(a, 0, "Quizmaster Ann");
        showsOnPage(a, 1, "Chatty Bob");
        showsOnPage(a, 2, "Hot Carla");
    }

    /** Runs the main looper for half a second. */
    static void settle() throws InterruptedException {
        // Twenty-five rounds of idling plus 20 ms sleeps, about 500 ms in all, give background
        // work time to post results to the main looper.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void aStoppedHomeQueriesItsListAgainOnlyWhenItIsBack() throws Exception {
        final MainActivity a = start();
        final ViewPager pager = a.findViewById(R.id.viewpager);
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        final LiveData<Cursor> rows = new ViewModelProvider((Fragment) pager.getAdapter().instantiateItem(pager, 1))
                .get(ChatsFragment.ChatsViewModel.class).getFactory();
        SignedIn.waitFor(() -> rows.getValue() != null);
        // Pausing then stopping puts the home screen in the stopped state whose behaviour is
        // checked.
        SignedIn.home.pause().stop();
        settle();
        final Cursor shown = rows.getValue();
        final ContentResolver cr = a.getContentResolver();
        final Contact chatted = new Contact(1, "700004", "Dora");
        BuddyStore.refreshBuddy(cr, chatted);
        BuddyStore.refreshRecentProvider(cr, chatted.hiNo, (short) 1, System.currentTimeMillis());
        settle();
        // While stopped, no new cursor is delivered, and the one still displayed stays open.
        assertSame(shown, rows.getValue());
        assertFalse(shown.isClosed());
        SignedIn.home.start().resume();
        // After resuming, the chats page must show the row written while the screen was stopped.
        showsOnPage(a, 1, "Dora");
    }

    @Test
    public void thePointsViewOpensThePointsStore() {
        final MainActivity a = start();
        final TextView points = a.findViewById(R.id.tv_points);
        // With no balance shown yet, the points view reads buy_points.
        assertEquals(a.getString(R.string.buy_points), points.getText().toString());
        points.performClick();
        assertEquals(BuyPointsActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
