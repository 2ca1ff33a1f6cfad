/*
 * Dismisses the waiting dialog, then finishes the given activity with result code 1 so that its
 * caller receives that code.
 */
package com.velbetro.sayhi;

import android.app.Activity;

import app.buddy.BuddyStore;

final class FinishActivityRunnable implements Runnable {
    final Activity activity;

    @Override
    public final void run() {
        BuddyStore.dismissWaitingDialog();
        this.activity.setResult(1);
        this.activity.finish();
    }

    FinishActivityRunnable(Activity activity) {
        this.activity = activity;
    }
}
