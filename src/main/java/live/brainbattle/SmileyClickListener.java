package live.brainbattle;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.buddy.BuddyStore;

/**
 * "Click to install" on the demo battle's result: opens the store page of the full app.
 */
final class SmileyClickListener implements View.OnClickListener {
    final MainActivityInstant activity;
    final AlertDialog dialog;

    SmileyClickListener(MainActivityInstant activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        BuddyStore.openMarketPage(activity);
        activity.finish();
    }
}
