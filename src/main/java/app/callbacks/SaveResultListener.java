/*
 * Relays the completion of a Play services save task to the static
 * CredentialHelper.handleSaveResult, passing along the helper and callback fixed at construction.
 */
package app.callbacks;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.call.ui.UpdateListener;
import live.brainbattle.FirstTimeLoginActivity;

/**
 * Hands the outcome of a credential save to CredentialHelper.handleSaveResult.
 */
public final class SaveResultListener implements OnCompleteListener<Void> {
    public final FirstTimeLoginActivity.CredentialHelper helper;
    public final UpdateListener callback;

    public SaveResultListener(FirstTimeLoginActivity.CredentialHelper helper, UpdateListener callback) {
        this.helper = helper;
        this.callback = callback;
    }

    @Override
    public final void onComplete(@NonNull Task<Void> task) {
        // The task is passed unchecked, so whether the save succeeded or failed is left to
        // handleSaveResult to read from it.
        FirstTimeLoginActivity.CredentialHelper.handleSaveResult(helper, callback, task);
    }
}
