package app.dialog;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * Closes the given alert; used as the cancel action of the remove-friend confirmation.
 */
final class DismissClickListener implements View.OnClickListener {

    final AlertDialog dialog;

    DismissClickListener(final AlertDialog alertDialog) {
        dialog = alertDialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
