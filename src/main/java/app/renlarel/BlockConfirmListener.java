/*
 * Click handler for a block confirmation dialog. It syncs the contact's hiNo with IMWrapper,
 * passing true, and then closes the dialog. The sync reports through a UiThreadCallback, which
 * shows a success toast and finishes the activity.
 */
package app.renlarel;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.chat.Contact;
import com.velbetro.sayhi.IMWrapper;

final class BlockConfirmListener implements View.OnClickListener {
    final Activity activity;
    final Contact contact;
    final AlertDialog dialog;

    BlockConfirmListener(Activity activity, Contact contact, AlertDialog dialog) {
        this.activity = activity;
        this.contact = contact;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        IMWrapper.getInstance();
        Activity activity = this.activity;
        String contactId = contact.hiNo;
        UiThreadCallback callback = new UiThreadCallback(activity);
        IMWrapper.syncBuddy(activity, contactId, true, callback);
        // The dialog closes as soon as the sync starts, without waiting for its callback.
        dialog.dismiss();
    }
}
