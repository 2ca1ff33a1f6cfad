/*
 * Handles a choice from a list dialog built for one stamp in AnimListActivity. Choice 1 opens the
 * animation template. Choices 2 and 3 open the GIF encoder dialog with mode 1 or mode 2. Choice 0,
 * or any other index, does nothing.
 */
package app.renlarel;

import android.content.DialogInterface;

import app.buddy.BuddyStore;
import com.velbetro.sayhi.viewhelper.AnimListActivity;

public final class ChoiceDialogListener implements DialogInterface.OnClickListener {
    public final AnimListActivity activity;
    public final String stampId;
    public final String key;

    public ChoiceDialogListener(AnimListActivity activity, String stampId, String key) {
        this.activity = activity;
        this.stampId = stampId;
        this.key = key;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AnimListActivity activity = this.activity;
        String stampId = this.stampId;
        String key = this.key;

        // Index 0 falls through on purpose, so the first entry only closes the dialog.
        if (which != 0) {
            if (which == 1) {
                BuddyStore.openAnimTemplate(activity, "W://STAMP_" + stampId);
            } else if (which == 2) {
                AnimListActivity.GifEncoderDialogFragment.show3(activity, key, stampId, 1);
            } else if (which == 3) {
                AnimListActivity.GifEncoderDialogFragment.show3(activity, key, stampId, 2);
            }
        }

    }
}
