package app.crystal;

import android.content.DialogInterface;

import app.buddy.BuddyStore;

/**
 * Cancelling the wait for the crystal balance also clears the waiting dialog BuddyStore holds.
 */
public final class ExchangeErrorListener implements DialogInterface.OnCancelListener {

    @Override
    public final void onCancel(DialogInterface dialog) {
        BuddyStore.dismissWaitingDialog();
    }
}
