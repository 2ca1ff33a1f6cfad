/*
 * Handles the results of the Google-based IMWrapper login that GoogleLoginTask starts. It passes
 * itself to the second login so it sees that result too. The waiting dialog is dismissed on the UI
 * thread first. Code 0 saves the login as type 4, keyed by the email and the MD5 hash of the
 * account id, then posts GoogleLoginFinishTask. Code 160 records the account, queues the photo
 * download and logs in again with profile fields. Any other code shows a toast with the number.
 */
package live.brainbattle;

import android.app.Activity;
import android.content.Intent;
import android.os.RemoteException;

import com.velbetro.sayhi.ChatService;
import com.velbetro.sayhi.IMWrapper;
import com.velbetro.sayhi.ITaskCallback;

import app.billing.AppUtil;
import app.billing.RegistrationStore;
import app.buddy.AppPrefs;
import app.tasks.LoadTask;

final class GoogleLoginCallback extends ITaskCallback.Stub {
    final GoogleLoginTask task;
    final Activity activity;
    final String key;
    final String hash;
    final String rawId;
    final String token;

    @Override
    public final void onTaskResult(int flag, String connId) throws RemoteException {
        GoogleLoginTask googleLoginTask = this.task;
        googleLoginTask.activity.runOnUiThread(new GoogleDismissProgressTask());
        if (flag == 0) {
            Activity activity = this.activity;
            String userKey = this.key;
            String userHash = this.hash;
            IMWrapper.getInstance();
            AppPrefs.saveLoginInfo(activity, 4, userKey, userHash, ChatService.gender, connId);
            Intent intent = new Intent();
            intent.putExtra("live.10.dt", true);
            this.task.activity.runOnUiThread(new GoogleLoginFinishTask(this, intent));
        } else if (flag == 160) {
            // The Facebook id in FirstTimeLoginActivity is cleared. The Google account id becomes
            // the "at" value, and the email is stored under "gid" in "tmzp".
            FirstTimeLoginActivity.facebookUserId = null;
            FirstTimeLoginActivity.setGoogleSignInAccount(task.account);
            String at = FirstTimeLoginActivity.accessToken = this.rawId;
            Activity prefsActivity = this.activity;
            prefsActivity.getSharedPreferences("tmzp", 0).edit().putString("at", at).apply();
            GoogleLoginTask googleLoginTask2 = this.task;
            Activity gidActivity = this.activity;
            String googleId = googleLoginTask2.account.getEmail();
            gidActivity.getSharedPreferences("tmzp", 0).edit().putString("gid", googleId).apply();
            // getPhotoUrl is null for accounts without a picture; then no LoadTask is queued.
            String uriString = task.account.getPhotoUrl() == null ? null : task.account.getPhotoUrl().toString();
            FirstTimeLoginActivity loginActivity = task.activity;
            if (uriString != null && uriString.length() != 0) {
                ChatService.executor.execute(new LoadTask(loginActivity, 9, uriString));
            }
            IMWrapper.getInstance();
            Activity target = this.activity;
            String userHash = this.hash;
            String userKey = this.key;
            String rid = RegistrationStore.getRegistrationId(target);
            String id = this.rawId;
            String dn = task.account.getDisplayName();
            String loc = task.activity.location;
            String profileName = task.account.getDisplayName();
            String lang = AppUtil.getLanguageCode();
            // Keys come in the same order as GoogleLoginTask's first call (hash, then email). This
            // call adds the display name, gender code 3, the location, the email again in two
            // later slots, the language code and the ID token. Passing this routes the result back
            // to onTaskResult.
            IMWrapper.login(target, 4, userHash, userKey, rid, id, this, dn, 3, loc, userKey, userKey, profileName, lang, this.token, 0L);
        } else {
            AppUtil.showLongToast(task.activity, "google login failed:" + flag);
        }
    }

    GoogleLoginCallback(GoogleLoginTask task, FirstTimeLoginActivity activity, String key, String hash, String rawId, String token) {
        this.task = task;
        this.activity = activity;
        this.key = key;
        this.hash = hash;
        this.rawId = rawId;
        this.token = token;
    }
}
