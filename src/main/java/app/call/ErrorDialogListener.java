package app.call;

import android.content.DialogInterface;

import live.aha.activity.VideoChatViewHelper;

/**
 * OK on the critical call error dialog: closes the dialog and ends the call, as the path without a
 * dialog does.
 */
public final class ErrorDialogListener implements DialogInterface.OnClickListener {
    public final VideoChatViewHelper helper;

    public ErrorDialogListener(VideoChatViewHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        helper.start();
    }
}
