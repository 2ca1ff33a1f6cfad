package dialog;

import android.content.DialogInterface;

/**
 * Closes the dialog whose button was tapped.
 */
public final class DialogDismissListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
