package live.brainbattle;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * "Play again" on the demo battle's result: counts down to a new battle.
 */
final class SmileyItemActions implements View.OnClickListener {
    final MainActivityInstant activity;
    final AlertDialog dialog;

    SmileyItemActions(MainActivityInstant activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        MainActivityInstant.restartCountdown(activity);
    }
}
