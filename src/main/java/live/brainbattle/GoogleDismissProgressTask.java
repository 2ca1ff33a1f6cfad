/*
 * Closes the shared waiting dialog when GoogleLoginCallback posts it to the UI thread.
 */
package live.brainbattle;

import app.buddy.BuddyStore;

final class GoogleDismissProgressTask implements Runnable {
    @Override
    public final void run() {
        BuddyStore.dismissWaitingDialog();
    }
}
