/*
 * Cancelling the dialog this listener is attached to cancels the call on the held
 * SoloReceivingActivity through its static cancelCall.
 */
package app.call;

import android.content.DialogInterface;

import live.aha.activity.SoloReceivingActivity;

public final class CancelDialogListener implements DialogInterface.OnCancelListener {

    public final SoloReceivingActivity activity;

    public CancelDialogListener(SoloReceivingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        SoloReceivingActivity.cancelCall(activity);
    }
}
