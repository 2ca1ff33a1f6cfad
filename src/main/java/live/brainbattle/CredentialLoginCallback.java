/*
 * Handles the result of a login made with a saved Credential, and either closes the login screen
 * or discards that Credential. The waiting dialog is dismissed on the UI thread first, whatever
 * the outcome. On flag 0 the login details and connection id go to AppPrefs. The activity then
 * returns RESULT_OK (-1) with the boolean extra "live.10.dt" set.
 */
package live.brainbattle;

import android.app.Activity;
import android.content.Intent;
import android.os.RemoteException;

import com.google.android.gms.auth.api.credentials.Credential;
import com.velbetro.sayhi.ChatService;
import com.velbetro.sayhi.IMWrapper;
import com.velbetro.sayhi.ITaskCallback;

import app.buddy.AppPrefs;

final class CredentialLoginCallback extends ITaskCallback.Stub {
    final FirstTimeLoginActivity owner;
    final int requestType;
    final Activity activity;
    final String email;
    final String name;
    final Credential credential;

    @Override
    public final void onTaskResult(int flag, String connID) throws RemoteException {
        this.owner.runOnUiThread(new DismissProgressTask());
        // Any flag other than 0 counts as failure. The saved Credential is deleted through the
        // owner's credential helper, and the activity stays open.
        if (flag == 0) {
            Activity activity = this.activity;
            String userEmail = this.email;
            String userName = this.name;
            IMWrapper.getInstance();
            AppPrefs.saveLoginInfo(activity, this.requestType, userEmail, userName, ChatService.gender, connID);
            Intent intent = new Intent();
            intent.putExtra("live.10.dt", true);
            this.activity.setResult(-1, intent);
            this.activity.finish();
            return;
        }
        FirstTimeLoginActivity.getCredentialHelper(this.owner).deleteCredential(this.credential);
    }

    CredentialLoginCallback(FirstTimeLoginActivity owner, int requestType, Activity activity, String email, String name, Credential credential) {
        this.owner = owner;
        this.requestType = requestType;
        this.activity = activity;
        this.email = email;
        this.name = name;
        this.credential = credential;
    }
}
