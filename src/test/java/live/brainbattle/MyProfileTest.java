/*
 * Opens my profile from the home screen's avatar and edits the display name in the dialog that
 * tapping the name brings up. It waits for the screen to show the new name, then reads my user on
 * the backend.
 */
package live.brainbattle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.velbetro.sayhi.ChatService;
import com.velbetro.sayhi.profile.MyProfileActivity;

import server.Backend;
import server.SignedIn;
import server.TestServer;

/** Job: my profile, opened from the home screen's avatar; a new display name reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class MyProfileTest {

    @Test
    public void aNewNameReachesTheServer() {
        final MainActivity a = HomeTabsTest.start();
        // ChatService.myHiNo is the id of the signed-in user on the backend.
        final Backend.User me = TestServer.backend().user(ChatService.myHiNo);
        a.findViewById(R.id.iv_avatar).performClick();
        final Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(MyProfileActivity.class.getName(), open.getComponent().getClassName());
        final Activity profile = Robolectric.buildActivity(MyProfileActivity.class, open).setup().get();
        SignedIn.ownBroadcastsOnly(profile);
        final TextView name = profile.findViewById(R.id.tv_name);
        name.performClick();
        // The most recent dialog is the name editor just opened by the tap.
        final Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.et)).setText("Gina Quiz");
        edit.findViewById(R.id.bt_action).performClick();
        // The profile screen's name changes to the new one before the backend is checked.
        SignedIn.waitFor(() -> "Gina Quiz".equals(name.getText().toString()));
        // Profile fields are read under the backend's lock; "n" holds the display name.
        synchronized (TestServer.backend()) {
            assertEquals("Gina Quiz", me.profile.get("n"));
        }
    }
}
