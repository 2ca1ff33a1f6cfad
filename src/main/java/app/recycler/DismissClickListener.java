/*
 * Button listener that only dismisses the dialog it was built with; the add-friend dialog's ignore
 * button uses it.
 */
package app.recycler;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

final class DismissClickListener implements View.OnClickListener {
    final AlertDialog dialog;

    DismissClickListener(AlertDialog dialog) {
        this.dialog= dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
