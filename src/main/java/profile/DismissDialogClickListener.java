/*
 * Dialog button listener that closes the AlertDialog it was built with, whichever dialog or button
 * produced the click.
 */
package profile;

import androidx.appcompat.app.AlertDialog;

/**
 * Dismisses the dialog on button click.
 */
public final class DismissDialogClickListener implements android.content.DialogInterface.OnClickListener {

    public final AlertDialog dialog;

    public DismissDialogClickListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(android.content.DialogInterface dialogInterface, int i) {
        try {
            // Any exception thrown by dismiss is caught and dropped, so the click handler never
            // throws.
            this.dialog.dismiss();
        } catch (Exception ignored) {    //ignore exception
        }
    }
}
