/*
 * Closes the shared waiting dialog when posted to the UI thread.
 */
package live.brainbattle;

import app.buddy.BuddyStore;

final class DismissProgressTask implements Runnable {
    @Override
    public final void run() {
        BuddyStore.dismissWaitingDialog();
    }
}
