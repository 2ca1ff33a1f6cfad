/*
 * Handles a click on the account-banned dialog by dismissing it and then finishing the main
 * activity, whatever button was pressed.
 */
package live.brainbattle;

import android.content.BroadcastReceiver;
import android.content.DialogInterface;

/**
 * OK on the "account banned" dialog closes the main screen.
 */
final class AccountBannedListener implements DialogInterface.OnClickListener {

    final BroadcastReceiver receiver;
    final MainActivity activity;

    AccountBannedListener(BroadcastReceiver receiver, MainActivity activity) {
        this.receiver = receiver;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The dialog is closed first, so it is gone before the activity ends.
        dialog.dismiss();
        activity.finish();
    }
}
