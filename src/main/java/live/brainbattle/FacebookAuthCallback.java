/*
 * Handles results of a Facebook-based IMWrapper login, and is handed to a second login so it also
 * receives that result. Code 0 saves the login as type 2 and posts FacebookLoginFinisher to the UI
 * thread. Code 160 keeps the token and id, then posts FacebookProfileFetcher, whose Graph answer
 * drives another login. Any other code shows a toast with the number.
 */
package live.brainbattle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import com.velbetro.sayhi.ChatService;
import com.velbetro.sayhi.IMWrapper;
import com.velbetro.sayhi.ITaskCallback;

import app.billing.AppUtil;
import app.buddy.AppPrefs;
import app.buddy.BuddyStore;

final class FacebookAuthCallback extends ITaskCallback.Stub {
    final Activity activity;
    final String facebookId;
    final String displayName;
    final String accessToken;
    final FacebookLoginCallback owner;

    @Override
    public final void onTaskResult(int i, String connId) throws RemoteException {
        // Dismissed before branching, so the dialog closes on success, on the 160 path and on
        // failure alike.
        this.owner.owner.runOnUiThread(BuddyStore::dismissWaitingDialog);
        if (i == 0) {
            Activity loginActivity = this.activity;
            String id = this.facebookId;
            String userName = this.displayName;
            IMWrapper.getInstance();
            AppPrefs.saveLoginInfo(loginActivity, 2, id, userName, ChatService.gender, connId);
            Intent intent = new Intent();
            intent.putExtra("live.10.dt", true);
            Activity host = this.owner.owner;
            String finishId = this.facebookId;
            String finishName = this.displayName;
            Activity finishActivity = this.activity;
            // setResult and finish happen later, on the UI thread, inside FacebookLoginFinisher
            // after the credential is saved.
            host.runOnUiThread(new FacebookLoginFinisher(this, finishId, finishName, finishActivity, intent));
        } else if (i == 160) {
            // The token and id go both to FirstTimeLoginActivity's static fields and to the "tmzp"
            // preferences.
            String at = FirstTimeLoginActivity.accessToken = this.accessToken;
            FirstTimeLoginActivity.facebookUserId = this.facebookId;
            Activity prefsActivity = this.activity;
            prefsActivity.getSharedPreferences("tmzp", 0).edit().putString("at", at).apply();

            Activity fidActivity = this.activity;
            String fid = this.facebookId;
            fidActivity.getSharedPreferences("tmzp", 0).edit().putString("fid", fid).apply();
            Bundle bundle = new Bundle();
            // Fields read by FacebookProfileCallback; the picture is requested as a 480 by 480
            // square.
            bundle.putString("fields", "id,name,link,gender,email,picture.type(square).width(480).height(480)");
            Activity host = this.owner.owner;
            String nodeId = this.facebookId;
            Activity fetchActivity = this.activity;
            String name = this.displayName;
            String token = this.accessToken;
            // The access token fills the fetcher's email slot. This object is both owner and
            // callback, so the second login's result re-enters onTaskResult.
            host.runOnUiThread(new FacebookProfileFetcher(this, nodeId, bundle, fetchActivity, name, token, this));
        } else {
            AppUtil.showLongToast(this.owner.owner, "facebook login failed:" + i);
        }
    }

    FacebookAuthCallback(FacebookLoginCallback owner, FirstTimeLoginActivity activity, String userId, String userName, String accessToken) {
        this.owner = owner;
        this.activity = activity;
        this.facebookId = userId;
        this.displayName = userName;
        this.accessToken = accessToken;
    }
}
