package live.brainbattle;

import android.util.Log;

import com.facebook.Profile;
import com.facebook.login.x;

import java.util.Objects;

import app.setup.ProfileWatcher;

/**
 * On a Facebook profile change, first launches the pending login. It then reports success with the
 * tracker when either profile exists; if both are null, only an error is logged.
 */
final class ProfileChangeTracker extends ProfileWatcher {
    final FirstTimeLoginActivity.FacebookLoginHelper.ProfileTrackerCallback owner;
    final x tracker;

    @Override
    protected final void onProfileChanged(Profile oldProfile, Profile newProfile) {
        FirstTimeLoginActivity.FacebookLoginHelper.getPendingCallback(this.owner.helper).launchFacebookLogin();
        // The new profile is preferred, and the old one is the fallback.
        Profile profile = newProfile != null ? newProfile : oldProfile == null ? null : oldProfile;
        Profile profile2 = profile;
        if (profile2 != null) {
            Objects.toString(profile2.d());
            this.tracker.a();
            ((FirstTimeLoginActivity.FacebookLoginCallback) this.owner.listener).onSuccess(tracker);
            return;
        }
        Log.e("FirstTimLgnAct", "ERROR profile should not be null!!");
    }

    ProfileChangeTracker(FirstTimeLoginActivity.FacebookLoginHelper.ProfileTrackerCallback owner, x tracker) {
        this.owner = owner;
        this.tracker = tracker;
    }
}
