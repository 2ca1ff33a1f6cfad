/*
 * Click handler that closes the AlertDialog it was built with and does nothing with the clicked
 * view.
 */
package app.renlarel;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

final class CancelDialogListener implements View.OnClickListener {
    final AlertDialog dialog;

    CancelDialogListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
