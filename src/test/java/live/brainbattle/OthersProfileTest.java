/*
 * Seeds a local buddy row for a user, then reaches that user's profile in two ways: from the chat
 * screen's top bar, and from a referral link handled by MainActivity. Each time it checks that the
 * started intent targets the other-user profile screen and that the title shows the seeded name.
 */
package live.brainbattle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.widget.TextView;

import com.velbetro.sayhi.ChatActivity;
import com.velbetro.sayhi.profile.ProfileOthersNewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.buddy.BuddyStore;
import app.chat.Contact;
import server.SignedIn;

/**
 * Job: another user's profile, opened from the chat screen's top bar, shows that user's name. The
 * stand-in cannot answer the profile itself: the id asked for travels encrypted.
 */
@RunWith(RobolectricTestRunner.class)
public class OthersProfileTest {

    @Test
    public void theChatOpensThePeersProfile() {
        final MainActivity a = HomeTabsTest.start();
        // The title is expected to match this locally stored name.
        BuddyStore.refreshBuddy(a.getContentResolver(), new Contact(1, "700071", "Kim Peer"));
        final ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent(a, ChatActivity.class).putExtra("live.10.dt", "700071")).setup().get();
        chat.findViewById(R.id.layout_top).performClick();
        final Intent open = shadowOf(chat).getNextStartedActivity();
        assertEquals(ProfileOthersNewActivity.class.getName(), open.getComponent().getClassName());
        final ProfileOthersNewActivity profile = Robolectric.buildActivity(ProfileOthersNewActivity.class, open)
                .setup().get();
        SignedIn.ownBroadcastsOnly(profile);
        assertEquals("Kim Peer", ((TextView) profile.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void aReferralLinkOpensTheReferrersProfile() {
        final MainActivity a = HomeTabsTest.start();
        BuddyStore.refreshBuddy(a.getContentResolver(), new Contact(1, "700072", "Rae Referrer"));
        // The browsable category makes the intent look like a link tapped in a browser.
        final Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://quiz.example/f?i=700072"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // The link is resolved through the package manager, so whichever activity the manifest
        // declares for it is the one tested; it is then started explicitly.
        final ActivityInfo handler = a.getPackageManager().resolveActivity(link, 0).activityInfo;
        final MainActivity linked = Robolectric.buildActivity(MainActivity.class,
                link.setClassName(handler.packageName, handler.name)).setup().get();
        // The activity started from the link forwards straight to the referrer's profile.
        final Intent open = shadowOf(linked).getNextStartedActivity();
        assertEquals(ProfileOthersNewActivity.class.getName(), open.getComponent().getClassName());
        final ProfileOthersNewActivity profile = Robolectric.buildActivity(ProfileOthersNewActivity.class, open)
                .setup().get();
        assertEquals("Rae Referrer", ((TextView) profile.findViewById(R.id.tv_title)).getText().toString());
    }
}
