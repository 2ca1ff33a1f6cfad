package live.brainbattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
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
import server.SignedIn;

/** Job: the home screen's three tabs show the rows of the history, recent and hot-list providers. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {

    /**
     * A returning user's start in a new session: the session a test before left in the app's
     * statics is ended first, as the app ends its chat service.
     */
    static MainActivity start() {
        if (TrackingInstant.hasSession()) {
            try {
                ChatService.getInstance(ApplicationProvider.getApplicationContext()).exit();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        return SignedIn.start();
    }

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
                final View v = ((Fragment) pager.getAdapter().instantiateItem(pager, page)).getView();
                if (v != null) {
                    v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                    v.layout(0, 0, 1080, 1920);
                    shown[0] = texts(v);
                }
                return shown[0].contains(name);
            });
        } catch (AssertionError e) {
            fail("page " + page + " shows [" + shown[0] + "], not " + name);
        }
    }

    @Test
    public void tabsShowTheProvidersRows() {
        final MainActivity a = start();
        final ContentResolver cr = ApplicationProvider.getApplicationContext().getContentResolver();
        final Contact played = new Contact(1, "700001", "Quizmaster Ann");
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

    @Test
    public void thePointsViewOpensThePointsStore() {
        final MainActivity a = start();
        final TextView points = a.findViewById(R.id.tv_points);
        assertEquals(a.getString(R.string.buy_points), points.getText().toString());
        points.performClick();
        assertEquals(BuyPointsActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
