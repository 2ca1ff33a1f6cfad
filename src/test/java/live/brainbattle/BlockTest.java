/*
 * Drives the block and unblock flows through real activities against the shared test server,
 * counting server requests by path before and after each step. The chat screen and the profile
 * screen are built for the same user id, "700051", so the block made in the first step is the one
 * the profile's unblock button undoes.
 */
package live.brainbattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import com.velbetro.sayhi.ChatActivity;
import com.velbetro.sayhi.SettingsNewActivity;
import com.velbetro.sayhi.profile.ProfileOthersNewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.buddy.BuddyStore;
import live.aha.activity.BlockListActivity;
import app.chat.Contact;
import server.Backend;
import server.SignedIn;
import server.TestServer;

/**
 * Job: blocking a user from the chat screen reaches the server and closes the chat; unblocking
 * from the profile the block list opens (state 5) reaches the server and hands the id back.
 */
@RunWith(RobolectricTestRunner.class)
public class BlockTest {

    /**
     * Counts log lines that contain the path with a space on each side. The trailing space keeps
     * "/api/block" from also matching "/api/blocklist". The log is read while holding the
     * backend's lock.
     */
    static long requests(Backend backend, String path) {
        synchronized (backend) {
            return backend.log.stream().filter(l -> l.contains(" " + path + " ")).count();
        }
    }

    @Test
    public void blockFromTheChatAndUnblockFromTheProfile() {
        final MainActivity a = HomeTabsTest.start();
        final Backend backend = TestServer.backend();
        // The backend is shared across tests, so counts are taken as a difference from this
        // baseline.
        final long before = requests(backend, "/api/block");
        // Storing the contact first gives the chat screen a known buddy for id "700051".
        BuddyStore.refreshBuddy(a.getContentResolver(), new Contact(1, "700051", "Ivan"));
        final ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent(a, ChatActivity.class).putExtra("live.10.dt", "700051")).setup().get();
        shadowOf(chat).clickMenuItem(R.id.menu_chat_block);
        // The block menu item opens a confirm dialog, and its action button sends the request.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_action).performClick();
        SignedIn.waitFor(chat::isFinishing);
        // Exactly one new block request is expected from the single confirm.
        assertEquals(before + 1, requests(backend, "/api/block"));
        assertEquals(a.getString(R.string.action_succeed), ShadowToast.getTextOfLatestToast());

        // A "live.10.dt8" value of 5 starts the profile in the block-list state, where the main
        // button offers unblock.
        final ProfileOthersNewActivity profile = Robolectric.buildActivity(ProfileOthersNewActivity.class,
                new Intent(a, ProfileOthersNewActivity.class).putExtra("live.10.dt", "700051")
                        .putExtra("live.10.dt8", 5)).setup().get();
        final Button button = profile.findViewById(R.id.bt_start_chat);
        assertEquals(a.getString(R.string.ctx_unblock), button.getText().toString());
        button.performClick();
        // The button text changing to start_new shows that the unblock reply has been handled.
        SignedIn.waitFor(() -> a.getString(R.string.start_new).equals(button.getText().toString()));
        assertEquals(before + 2, requests(backend, "/api/block"));
        // Result code 1, together with the id in "live.10.dt" checked next, is what the profile
        // hands back.
        assertEquals(1, shadowOf(profile).getResultCode());
        assertTrue("700051".equals(shadowOf(profile).getResultIntent().getStringExtra("live.10.dt")));
    }

    @Test
    public void theBlockListOpensFromSettingsAndAsksTheServer() {
        HomeTabsTest.start();
        final Backend backend = TestServer.backend();
        final long before = requests(backend, "/api/blocklist");
        final SettingsNewActivity settings = SettingsTest.openSettings();
        SettingsTest.prefs(settings).findPreference("pre_block_list").performClick();
        SettingsTest.open(shadowOf(settings).getNextStartedActivity(), BlockListActivity.class);
        // Only waits for a new "/api/blocklist" request; a timeout in waitFor is the failure.
        SignedIn.waitFor(() -> requests(backend, "/api/blocklist") > before);
    }
}
