package app.dialog;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

import app.buddy.BuddyStore;
import app.call.ui.UpdateListener;
import app.request.ActionTask;
import app.request.ConnectionChecker;

import live.brainbattle.MainActivity;

/**
 * Click listener that shows a {@link NotEnoughPointsDialog} or, after a connection check,
 * runs an {@link ActionTask}; the dialog is dismissed either way.
 */
public final class BuyPointsClickListener implements View.OnClickListener {

    public final Activity activity;
    public final UpdateListener callback;
    public final AlertDialog dialog;

    public BuyPointsClickListener(MainActivity activity, UpdateListener callback, AlertDialog dialog) {
        this.activity = activity;
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        Activity activity = this.activity;
        UpdateListener callback = this.callback;
        AppCompatDialog dialog = this.dialog;
        // Below 100 (for example 99) only the not-enough-points dialog opens. At 100 or more, an
        // ActionTask with code 1 runs on BuddyStore.executor, but only if the connection check
        // returns true.
        if (BuddyStore.latestSeq < 100) {
            new NotEnoughPointsDialog(activity).show();
        } else {
            // The wrapper passes code 0 to callback with null data and drops every other code.
            ForwardingUpdateCallback forwardingCallback = new ForwardingUpdateCallback(callback);
            if (ConnectionChecker.checkPreconditions(activity, forwardingCallback)) {
                BuddyStore.executor.execute(new ActionTask(activity, 1, forwardingCallback));
            }
        }
        // Reached on every path, including a failed connection check.
        dialog.dismiss();
    }
}
