/*
 * Shows a long toast reading "ERROR:" followed by the stored code, then closes BuddyStore's
 * waiting dialog. An exception from either step is logged instead of escaping, and a failed toast
 * also skips the dismissal.
 */
package app.battle;

import android.app.Activity;

import app.billing.AppUtil;
import app.buddy.BuddyStore;

import logging.Logger;

public final class ErrorToastRunnable implements Runnable {
    public final Activity activity;
    public final int code;

    public ErrorToastRunnable(Activity activity2, int i) {
        this.activity = activity2;
        this.code = i;
    }

    @Override
    public final void run() {
        Activity activity2 = this.activity;
        int errCode = this.code;
        try {
            AppUtil.showLongToast(activity2, "ERROR:" + errCode);
            BuddyStore.dismissWaitingDialog();
        } catch (Exception e) {
            Logger.error("FirstTimLgnAct", e);
        }
    }
}
