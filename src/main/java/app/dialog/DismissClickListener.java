/*
 * Click listener that only dismisses the AlertDialog given at construction; ContactListDialog uses
 * it for the cancel button of its removal confirmation.
 */
package app.dialog;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * Closes the given alert.
 */
public final class DismissClickListener implements View.OnClickListener {

    final AlertDialog dialog;

    public DismissClickListener(final AlertDialog alertDialog) {
        dialog = alertDialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
