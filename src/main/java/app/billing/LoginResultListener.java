/*
 * Forwards a completed Task to FirstTimeLoginActivity.CredentialHelper.handleReadResult, along
 * with the stored target and listener.
 */
package app.billing;

import app.battle.FirstTimeLoginUpdater;
import app.call.ui.UpdateListener;
import live.brainbattle.FirstTimeLoginActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class LoginResultListener implements OnCompleteListener {
    public final Object target;
    public final UpdateListener callback;

    /**
     * onComplete casts target to CredentialHelper, so any other object here causes a
     * ClassCastException when the task finishes.
     */
    public LoginResultListener(Object obj, FirstTimeLoginUpdater u) {
        target = obj;
        callback = u;
    }

    @Override
    public final void onComplete(Task result) {
        FirstTimeLoginActivity.CredentialHelper.handleReadResult((FirstTimeLoginActivity.CredentialHelper) this.target, this.callback, result);
    }
}
