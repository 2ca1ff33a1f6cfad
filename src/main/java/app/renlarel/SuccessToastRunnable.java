/*
 * Shows the short "action succeeded" toast and then closes the activity with its transition, and
 * UiThreadCallback posts it to the UI thread.
 */
package app.renlarel;

import android.app.Activity;

import app.billing.ActivityNavigator;
import app.billing.AppUtil;

import live.brainbattle.R;

public final class SuccessToastRunnable implements Runnable {
    public final Activity activity;

    public SuccessToastRunnable(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        Activity activity = this.activity;

        try {
            AppUtil.showShortToast(activity, R.string.action_succeed);
            ActivityNavigator.finishWithTransition(activity);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }
}
