/*
 * Click handler for a dialog button: it reports action 103 with no extra value to the stored
 * listener and then dismisses the dialog, in that order.
 */
package app.battle;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.call.ui.UpdateListener;

public final class DismissClickListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final UpdateListener listener;

    public DismissClickListener(ResultForwarder updateListener, AlertDialog alertDialog) {
        this.listener = updateListener;
        this.dialog = alertDialog;
    }

    @Override
    public final void onClick(View view) {
        UpdateListener listener2 = this.listener;
        listener2.onUpdate(103, null);
        this.dialog.dismiss();
    }
}
