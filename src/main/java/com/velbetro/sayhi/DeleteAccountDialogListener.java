/*
 * Handles the confirm click of a delete-account dialog. The typed reason is trimmed; if it is not
 * empty, it is passed to IMWrapper.deleteAccount with a DeleteAccountCallback for the activity. An
 * empty reason shows an error toast instead.
 */
package com.velbetro.sayhi;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import live.brainbattle.R;

import app.billing.AppUtil;

final class DeleteAccountDialogListener implements DialogInterface.OnClickListener {
    final EditText reasonInput;
    final FragmentActivity activity;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Because of the trim, a reason made only of spaces, such as "   ", counts as empty. The
        // which argument is not checked.
        String reason = this.reasonInput.getText().toString().trim();
        if (reason.length() > 0) {
            IMWrapper.getInstance().deleteAccount(this.activity, new DeleteAccountCallback(this.activity), reason);
        } else {
            AppUtil.showLongToast(this.activity, R.string.error_empty_reason);
        }
    }

    DeleteAccountDialogListener(EditText editText, FragmentActivity fragmentActivity) {
        this.reasonInput = editText;
        this.activity = fragmentActivity;
    }
}
