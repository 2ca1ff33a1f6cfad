/*
 * Handles a successful Facebook login by logging in to IMWrapper as provider 2. It takes the
 * access token and user id from the result, hashes the token with AppUtil.md5Hex, posts an
 * ActivityRunnable to the owner's UI thread, and gives FacebookAuthCallback the outcome.
 */
package live.brainbattle;

import com.facebook.login.LoginResult;
import com.velbetro.sayhi.IMWrapper;
import com.velbetro.sayhi.ITaskCallback;

import app.battle.ActivityRunnable;

import app.billing.AppUtil;
import app.billing.RegistrationStore;

import app.call.ui.LoginListener;

final class FacebookLoginCallback implements LoginListener {

    final FirstTimeLoginActivity owner;

    public final void onLoginSuccess(final LoginResult result) {
        final var activity = owner;
        final var token = result.getAccessToken();
        String accessToken = token.getToken();
        final var userId = token.getUserId();
        final String md5 = AppUtil.md5Hex(accessToken);
        owner.runOnUiThread(new ActivityRunnable(activity, 0));
        final IMWrapper ima = IMWrapper.getInstance();

        final String ui = RegistrationStore.getRegistrationId(activity);
        ITaskCallback.Stub cb = new FacebookAuthCallback(this, activity, userId, md5, accessToken);
        // Unlike performLogin(2), this call sends no auth data, profile fields or expiry; the
        // owner's location is the only extra it passes.
        ima.login(activity, 2, md5, userId, ui, accessToken, cb, null, 0, owner.location, null, null, null, null, null, 0);
    }

    FacebookLoginCallback(FirstTimeLoginActivity activity) {
        owner = activity;
    }
}
