package dialog;

import android.content.DialogInterface;

/**
 * Cancels the dialog whose button was tapped.
 */
public final class DialogCancelListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
