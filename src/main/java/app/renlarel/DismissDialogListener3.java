/*
 * Click handler that dismisses the AlertDialog it was built with, whichever view was clicked.
 */
package app.renlarel;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class DismissDialogListener3 implements View.OnClickListener {

    public final AlertDialog dialog;

    @Override
    public final void onClick(View v) {
        this.dialog.dismiss();
    }

    public DismissDialogListener3(AlertDialog dialog) {
        this.dialog = dialog;
    }
}
