/*
 * Sets an alias for a buddy from the profile's "more" menu and confirms it in the dialog. It then
 * checks that the profile title, the "/setnn" request count and a newly opened chat's title all
 * carry the alias.
 */
package live.brainbattle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velbetro.sayhi.ChatActivity;
import com.velbetro.sayhi.profile.ProfileOthersNewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.buddy.BuddyStore;
import app.chat.Contact;
import server.Backend;
import server.SignedIn;
import server.TestServer;

/**
 * Job: an alias set for a buddy from the profile's "more" menu reaches the server and then names
 * the buddy in the profile and chat titles.
 */
@RunWith(RobolectricTestRunner.class)
public class SetAliasTest {

    @Test
    public void anAliasNamesTheBuddy() {
        final MainActivity a = HomeTabsTest.start();
        final Backend backend = TestServer.backend();
        final long before = BlockTest.requests(backend, "/setnn");
        final Contact hugo = new Contact(1, "700191", "Hugo");
        BuddyStore.refreshBuddy(a.getContentResolver(), hugo);
        // A dialog record is stored for the buddy along with the contact itself.
        BuddyStore.updateDialogRecord(a, hugo, 0, System.currentTimeMillis());
        final ProfileOthersNewActivity profile = Robolectric.buildActivity(ProfileOthersNewActivity.class,
                new Intent(a, ProfileOthersNewActivity.class).putExtra("live.10.dt", "700191")).setup().get();
        shadowOf(profile).clickMenuItem(R.id.action_more);
        final ListView items = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        // The item is found by its label rather than by position, so a change in the menu's order
        // does not click the wrong entry.
        for (int i = 0; i < items.getCount(); i++) {
            if (a.getString(R.string.set_alias).equals(items.getItemAtPosition(i))) {
                items.performItemClick(null, i, i);
            }
        }
        // The latest dialog is now the alias prompt opened by the item click.
        final Dialog alias = ShadowDialog.getLatestDialog();
        ((EditText) alias.findViewById(R.id.et)).setText("Uncle Hugo");
        alias.findViewById(android.R.id.button1).performClick();
        final TextView title = profile.findViewById(R.id.tv_title);
        // The profile title changes only after the alias is applied, so it is polled.
        SignedIn.waitFor(() -> "Uncle Hugo".equals(title.getText().toString()));
        // Exactly one "/setnn" request shows the alias was sent once.
        assertEquals(before + 1, BlockTest.requests(backend, "/setnn"));

        // A chat opened afterwards must read the alias at once, with no wait, from what the app
        // stored.
        final ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent(a, ChatActivity.class).putExtra("live.10.dt", "700191")).setup().get();
        assertEquals("Uncle Hugo", ((TextView) chat.findViewById(R.id.tv_title)).getText().toString());
    }
}
