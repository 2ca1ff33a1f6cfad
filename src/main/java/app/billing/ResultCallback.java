/*
 * Serves as the completion callback of a contact lookup. A result code of 0 with a non-null
 * contact leads to ChatLauncher.openProfileAt with the stored activity and request code; any other
 * outcome is ignored without feedback.
 */
package app.billing;

import android.app.Activity;

import app.call.ui.ItemCallback;
import app.chat.Contact;

/**
 * Opens the profile of the loaded contact when the lookup succeeds.
 */
public final class ResultCallback implements ItemCallback {
    public final Activity activity;
    public final int requestCode;
    public ResultCallback(Activity activity, int requestCode) {
        super();
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public void onItemSelected(int resultCode, Contact resultValue) {
        Activity activity = this.activity;
        int requestCode = this.requestCode;
        if (resultCode == 0 && resultValue != null) {
            ChatLauncher.openProfileAt(activity, resultValue, requestCode);

        }
    }
}
