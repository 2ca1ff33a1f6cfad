package live.brainbattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.SearchView;

import androidx.recyclerview.widget.RecyclerView;

import com.velbetro.sayhi.ChatActivity;
import com.velbetro.sayhi.ChatService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import live.aha.activity.AddBuddyActivity;

import server.Backend;
import server.SignedIn;
import server.TestServer;

/**
 * Job: a buddy request from another user arrives, shows under the sender's name in the Chats tab,
 * and accepting it in the chat screen sends the add-buddy request to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class BuddyRequestTest {

    @Test
    public void aBuddyRequestIsShownAndAccepted() throws Exception {
        final MainActivity a = HomeTabsTest.start();
        final Backend backend = TestServer.backend();
        // The event goes to the signed-in user, ChatService.myHiNo, with "h" as the sender's id
        // and "n" as the name.
        backend.deliver(backend.user(ChatService.myHiNo), new JSONObject().put("e", "nb").put("h", "700041")
                .put("n", "Hal Request"));
        SignedIn.waitFor(() -> ReceiveChatTest.rows("n://700041") == 1);
        HomeTabsTest.showsOnPage(a, 1, "Hal Request");

        final RecyclerView rows = a.findViewById(R.id.list_recent);
        rows.getChildAt(0).performClick();
        final Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        final ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        final RecyclerView list = chat.findViewById(android.R.id.list);
        SignedIn.waitFor(() -> {
            // 1 << 30 is MeasureSpec.EXACTLY, so this measures 1080 × 1920 exactly. It repeats on
            // each poll because the message rows may arrive later.
            list.measure(1080 | (1 << 30), 1920 | (1 << 30));
            list.layout(0, 0, 1080, 1920);
            return list.getChildCount() > 0;
        });
        // The first row is the request itself, and tapping it opens the accept dialog.
        list.getChildAt(0).performClick();
        final Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.bt_action).performClick();
        SignedIn.waitFor(() -> BlockTest.requests(backend, "/aha_ab") > 0);
        // The dialog must close once the request is accepted.
        assertFalse(ask.isShowing());
    }

    @Test
    public void aRequestFromAnIdThatIsNotANumberIsNotAdded() throws Exception {
        final MainActivity a = HomeTabsTest.start();
        final Backend backend = TestServer.backend();
        // "70004a" is not a number, which is the case this test covers.
        backend.deliver(backend.user(ChatService.myHiNo), new JSONObject().put("e", "nb").put("h", "70004a")
                .put("n", "Ida Letter"));
        SignedIn.waitFor(() -> ReceiveChatTest.rows("n://70004a") == 1);
        final ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent(a, ChatActivity.class).putExtra("live.10.dt", "70004a")).setup().get();
        final RecyclerView list = chat.findViewById(android.R.id.list);
        SignedIn.waitFor(() -> GiftsTest.layout(list) != null && list.getChildCount() > 0);
        // The count is taken just before accepting, so only an add caused by this click would
        // change it.
        final long adds = BlockTest.requests(backend, "/aha_ab");
        list.getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_action).performClick();
        // an accepted request's add reaches the server at once (aBuddyRequestIsShownAndAccepted)
        Thread.sleep(1000);
        // Runs SignedIn.waitFor once more after the pause, before the count is compared.
        SignedIn.waitFor(() -> true);
        assertEquals(adds, BlockTest.requests(backend, "/aha_ab"));
    }

    @Test
    public void anUnknownUsernameFindsNoUser() {
        final MainActivity a = HomeTabsTest.start();
        // The floating button opens AddBuddyActivity, which is checked from the started intent.
        a.findViewById(R.id.fab).performClick();
        final Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(AddBuddyActivity.class.getName(), open.getComponent().getClassName());
        final AddBuddyActivity add = Robolectric.buildActivity(AddBuddyActivity.class, open).setup().get();
        ((SearchView) add.findViewById(R.id.search_view)).setQuery("nobody42", true);
        final String none = add.getString(R.string.error_no_user_found);
        SignedIn.waitFor(() -> none.equals(ShadowToast.getTextOfLatestToast()));
        // When no user is found, no activity may be started.
        assertNull(shadowOf(add).getNextStartedActivity());
    }
}
