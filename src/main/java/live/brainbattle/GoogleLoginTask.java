/*
 * Starts the first IMWrapper login for a Google account, and runs on ChatService.executor rather
 * than the UI thread. It hashes the account id with MD5 as the first key and pairs it with the
 * email, the raw id and the RegistrationStore registration id. The value named name is the ID
 * token and is sent as the last string. Profile fields stay null or 0 in this call. A
 * GoogleLoginCallback built from the same values receives the result, and exceptions are logged.
 */
package live.brainbattle;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.velbetro.sayhi.IMWrapper;

import app.billing.AppUtil;
import app.billing.RegistrationStore;
import app.log.Logger;

final class GoogleLoginTask implements Runnable {
    final FirstTimeLoginActivity activity;
    final GoogleSignInAccount account;

    @Override
    public final void run() {
        try {
            FirstTimeLoginActivity loginActivity = this.activity;
            String id = this.account.getId();
            String phoneNo = AppUtil.md5Hex(id);
            String email = this.account.getEmail();
            String name = this.account.getIdToken();
            IMWrapper.getInstance();
            String bigId = RegistrationStore.getRegistrationId(loginActivity);
            GoogleLoginCallback loginCallback = new GoogleLoginCallback(this, loginActivity, email, phoneNo, id, name);
            String loc = this.activity.location;
            IMWrapper.login(loginActivity, 4, phoneNo, email, bigId, id, loginCallback, null, 0, loc, null, null, null, null, name, 0L);
        } catch (Exception e) {
            Logger.logException("FirstTimLgnAct", e);
        }
    }

    GoogleLoginTask(FirstTimeLoginActivity activity, GoogleSignInAccount account) {
        this.activity = activity;
        this.account = account;
    }
}
