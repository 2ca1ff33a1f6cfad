package live.brainbattle;

import android.util.Log;

import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginResult;

import java.util.Objects;

/**
 * On a Facebook profile change, first stops the pending tracker. It then reports success with the
 * tracker when either profile exists; if both are null, only an error is logged.
 */
final class ProfileChangeTracker extends ProfileTracker {
    final FirstTimeLoginActivity.FacebookLoginHelper.ProfileTrackerCallback owner;
    final LoginResult tracker;

    @Override
    protected final void onCurrentProfileChanged(Profile oldProfile, Profile newProfile) {
        FirstTimeLoginActivity.FacebookLoginHelper.getPendingCallback(this.owner.helper).stopTracking();
        // The new profile is preferred, and the old one is the fallback.
        Profile profile = newProfile != null ? newProfile : oldProfile == null ? null : oldProfile;
        Profile profile2 = profile;
        if (profile2 != null) {
            Objects.toString(profile2.getLinkUri());
            this.tracker.getAccessToken();
            ((FacebookLoginCallback) this.owner.listener).onLoginSuccess(tracker);
            return;
        }
        Log.e("FirstTimLgnAct", "ERROR profile should not be null!!");
    }

    ProfileChangeTracker(FirstTimeLoginActivity.FacebookLoginHelper.ProfileTrackerCallback owner, LoginResult tracker) {
        this.owner = owner;
        this.tracker = tracker;
    }
}
