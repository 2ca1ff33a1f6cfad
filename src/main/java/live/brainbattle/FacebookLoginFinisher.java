/*
 * Finishes a Facebook login on the UI thread. It saves credential type 2 through the login
 * activity's helper, then returns RESULT_OK with the prepared intent and closes the activity.
 * authToken holds the display name that FacebookAuthCallback passes in, and userKey holds the
 * Facebook id.
 */
package live.brainbattle;

import android.app.Activity;
import android.content.Intent;

public final class FacebookLoginFinisher implements Runnable {
    public final FacebookAuthCallback owner;
    public final String userKey;
    public final String authToken;
    public final Activity activity;
    public final Intent resultIntent;

    @Override
    public final void run() {
        FirstTimeLoginActivity.getCredentialHelper(this.owner.owner.owner).saveCredential(2, new DefaultUpdateListener(), this.userKey, this.authToken);
        this.activity.setResult(-1, this.resultIntent);
        this.activity.finish();
    }

    public FacebookLoginFinisher(FacebookAuthCallback owner, String userKey, String authToken, Activity activity, Intent resultIntent) {
        this.owner = owner;
        this.userKey = userKey;
        this.authToken = authToken;
        this.activity = activity;
        this.resultIntent = resultIntent;
    }
}
