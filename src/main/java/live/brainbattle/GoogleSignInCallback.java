/*
 * Reacts to Google sign-in. On flag 0 it shows the waiting dialog and runs GoogleLoginTask on
 * ChatService.executor, so the login call stays off the UI thread. Other flags do nothing, and
 * GoogleLoginCallback later dismisses the dialog.
 */
package live.brainbattle;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.velbetro.sayhi.ChatService;

import app.buddy.BuddyStore;
import app.call.ui.UpdateListener;

public final class GoogleSignInCallback implements UpdateListener {
    public final FirstTimeLoginActivity activity;

    public GoogleSignInCallback(FirstTimeLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onUpdate(int flag, Object originObject) {
        if (flag == 0) {
            GoogleSignInAccount gsa = (GoogleSignInAccount) originObject;
            BuddyStore.showProgress(this.activity);
            ChatService.executor.execute(new GoogleLoginTask(this.activity, gsa));
        }
    }
}
