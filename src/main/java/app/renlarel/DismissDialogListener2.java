/*
 * Closes the stored AlertDialog when the view it is attached to is clicked, whatever that view is.
 */
package app.renlarel;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class DismissDialogListener2 implements View.OnClickListener {
    public final AlertDialog dialog;


    public DismissDialogListener2(AlertDialog dialog) {
        this.dialog = dialog;
    }


    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
    }
}
