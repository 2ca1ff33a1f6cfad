/*
 * Opens a chat with a known buddy and picks the report item from its menu. It types a reason into
 * the dialog that appears and confirms it. It then counts the server's "/service/report" requests
 * before and after, and reads the toast shown.
 */
package live.brainbattle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.velbetro.sayhi.ChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.buddy.BuddyStore;
import app.chat.Contact;
import server.Backend;
import server.SignedIn;
import server.TestServer;

/** Job: a report typed in the chat menu's report dialog reaches the server's report service. */
@RunWith(RobolectricTestRunner.class)
public class ReportUserTest {

    @Test
    public void aReportFromTheChatReachesTheServer() {
        final MainActivity a = HomeTabsTest.start();
        final Backend backend = TestServer.backend();
        // The count is taken before the chat opens, so only requests made by this test raise it.
        final long before = BlockTest.requests(backend, "/service/report");
        BuddyStore.refreshBuddy(a.getContentResolver(), new Contact(1, "700161", "Rex"));
        final ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent(a, ChatActivity.class).putExtra("live.10.dt", "700161")).setup().get();
        // The buddy is stored first, because a chat with an unknown id closes itself.
        shadowOf(chat).clickMenuItem(R.id.menu_chat_report);
        final Dialog report = ShadowDialog.getLatestDialog();
        ((EditText) report.findViewById(R.id.et)).setText("Sends spam links");
        // button1 is the dialog's positive button.
        report.findViewById(android.R.id.button1).performClick();
        SignedIn.waitFor(() -> BlockTest.requests(backend, "/service/report") > before);
        // Exactly one more request shows the report was sent once.
        assertEquals(before + 1, BlockTest.requests(backend, "/service/report"));
        assertEquals(a.getString(R.string.abuse_submitted), ShadowToast.getTextOfLatestToast());
    }
}
