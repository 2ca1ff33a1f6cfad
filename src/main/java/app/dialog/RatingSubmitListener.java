/*
 * Handles a tap on the commit button: it reads the title and description text, rounds the star
 * rating to an int, and hands them to a RateSubmitTask on ChatService.executor. It then dismisses
 * the fragment's dialog without waiting for the task.
 */
package app.dialog;

import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.velbetro.sayhi.ChatService;

/**
 * Click listener of the rating dialog's commit button.
 */
final class RatingSubmitListener implements View.OnClickListener {

    final RateDialogFragment rateDialogFragment;
    final EditText titleEdit;
    final EditText descEdit;
    final RatingBar ratingBar;

    RatingSubmitListener(RateDialogFragment rateDialog, EditText title, EditText desc, RatingBar bar) {
        this.rateDialogFragment = rateDialog;
        this.titleEdit = title;
        this.descEdit = desc;
        this.ratingBar = bar;
    }

    @Override
    public final void onClick(View v) {
        String rt = titleEdit.getText().toString();
        String rm = descEdit.getText().toString();
        // Half-star ratings are rounded: 3.5 becomes 4 and 2.4 becomes 2.
        final int rd = Math.round(ratingBar.getRating());
        ChatService.executor.execute(new RateSubmitTask(this, rd, rt, rm));
        // Dismissal happens right away, while the submission still runs on the executor.
        rateDialogFragment.getDialog().dismiss();
    }
}
