/*
 * Sending is checked through the row stored in AimPadNotes and the server's request log. Other
 * tests cover the smiley picker replacing a backwards selection, a repeated lookup of an unknown
 * user after an empty answer, and chat screens that close for unknown ids. Each test first signs
 * in through HomeTabsTest.start and stores a buddy where a chat must stay open.
 */
package live.brainbattle;

import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.velbetro.sayhi.ChatActivity;
import com.velbetro.sayhi.ChatOfficialActivity;
import com.velbetro.sayhi.IMWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.content.Intent;

import app.buddy.BuddyStore;
import app.chat.Contact;
import app.provider.AimPadNotes;
import server.Backend;
import server.SignedIn;
import server.TestServer;

/** Job: a message typed in the chat screen and sent reaches the server and its row shows as sent. */
@RunWith(RobolectricTestRunner.class)
public class SendChatTest {

    /**
     * Reads the "myself" column of the first row whose note equals text, or -1 when there is no
     * such row or no cursor. SendPhotoTest uses it too.
     */
    static int status(String text) {
        try (Cursor c = ApplicationProvider.getApplicationContext().getContentResolver()
                .query(AimPadNotes.CONTENT_URI, new String[]{"myself"}, "note=?", new String[]{text}, null)) {
            return c == null || !c.moveToFirst() ? -1 : c.getInt(0);
        }
    }

    @Test
    public void aTypedMessageReachesTheServer() {
        final MainActivity a = HomeTabsTest.start();
        final Backend backend = TestServer.backend();
        BuddyStore.refreshBuddy(a.getContentResolver(), new Contact(1, "700031", "Eve"));
        final ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent(a, ChatActivity.class).putExtra("live.10.dt", "700031")).setup().get();
        ((EditText) chat.findViewById(R.id.et)).setText("Hi there Eve");
        chat.findViewById(R.id.bt_video_or_send).performClick();
        // the text travels encrypted in "ed": the server sees a send in this user's session
        final String session = "s=" + backend.user(com.velbetro.sayhi.ChatService.myHiNo).session;
        // The row's status is expected to reach 6 once the send is answered.
        SignedIn.waitFor(() -> status("Hi there Eve") == 6);
        synchronized (backend) {
            // The log line is matched by the " /s " path and this user's session, because the
            // message text itself is not readable in the request.
            assertTrue(backend.log.stream().anyMatch(l -> l.contains(" /s ") && l.contains(session)));
        }
    }

    @Test
    public void aSmileyReplacesASelectionMadeBackwards() {
        final MainActivity a = HomeTabsTest.start();
        BuddyStore.refreshBuddy(a.getContentResolver(), new Contact(1, "700032", "Eve"));
        final ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent(a, ChatActivity.class).putExtra("live.10.dt", "700032")).setup().get();
        final EditText input = chat.findViewById(R.id.et);
        input.setText("Hi there Eve");
        // Start 12 and end 8 select backwards over " Eve" in the 12-character "Hi there Eve".
        // After the smiley is inserted, the text still starts with "Hi there" but holds no "Eve".
        input.setSelection(12, 8);
        // The view with id android.R.id.custom opens the smiley panel.
        chat.findViewById(android.R.id.custom).performClick();
        SignedIn.waitFor(() -> chat.findViewById(R.id.smiley_list).isShown());
        // the first grid of smileys, not the tab row nor the pager's own list
        final RecyclerView grid = (RecyclerView) GiftsTest.first(GiftsTest.layout(chat.getWindow().getDecorView()),
                v -> v instanceof RecyclerView && v.getId() != R.id.smiley_list && !(v.getParent() instanceof ViewPager2)
                        && ((RecyclerView) v).getChildCount() > 0);
        // Clicking the first cell inserts one smiley in place of the selection.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        SignedIn.waitFor(() -> !input.getText().toString().contains("Eve"));
        assertTrue(input.getText().toString().startsWith("Hi there"));
    }

    /**
     * An unknown id must not be cached as known after an empty lookup, so a later fetch must send
     * "/guh" again.
     */
    @Test
    public void anUnknownUserFromALinkIsAskedForAgainAfterAnEmptyAnswer() {
        final MainActivity a = HomeTabsTest.start();
        final Backend backend = TestServer.backend();
        final long before = BlockTest.requests(backend, "/guh");
        // the stand-in knows no user by these encrypted ids, so the answer lists nobody
        Robolectric.buildActivity(ChatActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("10s://chat/700034"))).setup();
        // Opening the chat from the link makes exactly one lookup.
        SignedIn.waitFor(() -> BlockTest.requests(backend, "/guh") == before + 1);
        SignedIn.waitFor(() -> {
            // The fetch is repeated on each poll until a second "/guh" request shows up.
            IMWrapper.getInstance().fetchBuddyInfo(a, "700034", null);
            return BlockTest.requests(backend, "/guh") >= before + 2;
        });
    }

    @Test
    public void aChatOfAnUnknownUserClosesItself() {
        final MainActivity a = HomeTabsTest.start();
        // Only create() is run, because a finished activity cannot be taken through start and
        // resume.
        final ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent(a, ChatActivity.class).putExtra("live.10.dt", "700033")).create().get();
        // a screen that finishes in onCreate goes straight to onDestroy
        assertTrue(chat.isFinishing());
        final ActivityController<ChatOfficialActivity> official = Robolectric.buildActivity(ChatOfficialActivity.class,
                new Intent(a, ChatOfficialActivity.class).putExtra("live.10.dt", "700033")).create();
        assertTrue(official.get().isFinishing());
        // ChatOfficialActivity is destroyed through its controller. ChatActivity needs no call
        // here, because, as the comment above says, finishing in onCreate already leads to
        // onDestroy.
        official.destroy();
    }
}
