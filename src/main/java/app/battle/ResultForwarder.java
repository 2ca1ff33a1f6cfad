/*
 * Forwards only action 0: it reads the stored Task's result as a CredentialRequestResponse and
 * passes its credential on as action 0, dropping every other action. Task.getResult throws unless
 * the task finished successfully.
 */
package app.battle;

import app.call.ui.UpdateListener;

import com.google.android.gms.auth.api.credentials.CredentialRequestResponse;
import com.google.android.gms.tasks.Task;

public final class ResultForwarder implements UpdateListener {
    public final UpdateListener listener;
    public final Task<?> source;

    public ResultForwarder(UpdateListener callback, Task<?> result) {
        this.listener = callback;
        this.source = result;
    }

    @Override
    public final void onUpdate(int action, Object extra) {
        UpdateListener updateListener = this.listener;
        Task<?> lazyValue = this.source;
        if (action == 0) {
            updateListener.onUpdate(0, ((CredentialRequestResponse) lazyValue.getResult()).getCredential());
        }
    }
}
