/*
 * When the dialog is cancelled, calls BuddyStore.clearDialog first, then finishes the held
 * activity.
 */
package app.buddy;

import android.app.Activity;
import android.content.DialogInterface;

final class FinishOnCancelListener implements DialogInterface.OnCancelListener {

    final Activity activity;

    FinishOnCancelListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        BuddyStore.clearDialog();
        activity.finish();
    }
}
