/*
 * Completes a successful Google login on the UI thread. It saves credential type 4 with the email
 * and its id hash, then returns RESULT_OK with the given intent and closes the activity.
 */
package live.brainbattle;

import android.content.Intent;

final class GoogleLoginFinishTask implements Runnable {
    final GoogleLoginCallback callback;
    final Intent intent;

    @Override
    public final void run() {
        FirstTimeLoginActivity.getCredentialHelper(this.callback.task.activity).saveCredential(4, new DefaultUpdateListener(), this.callback.key, this.callback.hash);
        this.callback.activity.setResult(-1, this.intent);
        this.callback.activity.finish();
    }

    GoogleLoginFinishTask(GoogleLoginCallback callback, Intent intent) {
        this.callback = callback;
        this.intent = intent;
    }
}
