/*
 * The constructor chosen fixes which branch onClick takes. The (dialog, MatchFlipActivity) form
 * sets action 0, and the (ResultForwarder, dialog) form sets action 1. target holds the activity
 * or the forwarder and is cast back to its type on each click.
 */
package app.dialog;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

import app.battle.ResultForwarder;
import app.call.ui.UpdateListener;

import live.aha.activity.MatchFlipActivity;

/**
 * Click listener that either confirms quitting a match (hanging up and finishing the activity)
 * or forwards a result to an update listener, dismissing the dialog in both cases.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final Object target;
    public final int action;

    public ActionClickListener(AlertDialog dialog, MatchFlipActivity activity) {
        this.action = 0;
        this.dialog = dialog;
        this.target = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0: {

                AppCompatDialog localDialog = dialog;
                MatchFlipActivity activity = (MatchFlipActivity) this.target;
                localDialog.dismiss();
                activity.onCallHangUp();
                activity.finish();
                break;
            }
            default: {
                // Any action other than 0 reaches here, so the ResultForwarder passed in must also
                // be an UpdateListener, or this cast throws. The listener gets code 0 with no data
                // before the dialog closes.
                UpdateListener callback = (UpdateListener) this.target;
                AppCompatDialog tempDialog = dialog;
                callback.onUpdate(0, null);
                tempDialog.dismiss();
                break;
            }
        }
    }


    public ActionClickListener(ResultForwarder battleActivity, AlertDialog dialog) {
        this.action = 1;
        this.target = battleActivity;
        this.dialog = dialog;
    }
}
