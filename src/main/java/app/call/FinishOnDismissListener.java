/*
 * Any dismissal of the dialog finishes the held activity, whether it came from cancel, a button or
 * code.
 */
package app.call;

import android.app.Activity;
import android.content.DialogInterface;

import live.aha.activity.MatchFlipActivityApp;

public final class FinishOnDismissListener implements DialogInterface.OnDismissListener {
    public final MatchFlipActivityApp activity;

    public FinishOnDismissListener(MatchFlipActivityApp activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        Activity activity = this.activity;
        activity.finish();
    }
}
