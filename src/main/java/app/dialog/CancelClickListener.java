/*
 * Click handler that cancels the Dialog held by the given RateDialogFragment whenever the view it
 * is attached to is clicked.
 */
package app.dialog;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {

    final RateDialogFragment dialog;


    CancelClickListener(RateDialogFragment dialog) {
        this.dialog = dialog;
    }


    @Override
    public final void onClick(View v) {
        dialog.getDialog().cancel();
    }


}
