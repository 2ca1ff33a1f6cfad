/*
 * Dismisses the waiting dialog through BuddyStore when run.
 */
package com.velbetro.sayhi;

import app.buddy.BuddyStore;

final class ResetRunnable implements Runnable {
    @Override
    public final void run() {
        BuddyStore.dismissWaitingDialog();
    }
}
