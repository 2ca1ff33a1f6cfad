/*
 * One DialogInterface click listener serves three dialogs, and the which field chooses the
 * handler. 0 forwards the clicked value to ChatActivity.handleCallRequest, and 1 opens the
 * delete-account dialog for the picked reason. Any other value forwards to
 * ReceivedGiftsActivity.handleAction. The activity field must have the type that the chosen branch
 * casts to.
 */
package com.velbetro.sayhi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.velbetro.sayhi.profile.ReceivedGiftsActivity;

import live.brainbattle.R;

import app.buddy.FinishOnClickListener;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final FragmentActivity activity;
    /**
     * Chooses the branch in onClick; the clicked value itself arrives as onClick's second
     * argument, named resultCode.
     */
    public final int which;

    @Override
    public final void onClick(DialogInterface dialogInterface, int resultCode) {
        switch(which) {
            case 0:
                ChatActivity.handleCallRequest((ChatActivity) activity, resultCode);
                break;
            case 1:
                FragmentActivity fragmentActivity = this.activity;
                String negativeLabel;
                String explanation;
                // Example: value 3 gives the delete_account_reason4_explain text with a feedback
                // button. 0, 1, 2 and 4 share delete_account_reason1_2_explain with return_back.
                // Any other value leaves the text empty and uses feedback.
                switch (resultCode) {
                    case 0:
                    case 1:
                    case 2:
                    case 4:
                        explanation = fragmentActivity.getString(R.string.delete_account_reason1_2_explain);
                        negativeLabel = fragmentActivity.getString(R.string.return_back);
                        break;
                    case 3:
                        explanation = fragmentActivity.getString(R.string.delete_account_reason4_explain);
                        negativeLabel = fragmentActivity.getString(R.string.feedback);
                        break;
                    default:
                        negativeLabel = fragmentActivity.getString(R.string.feedback);
                        explanation = "";
                        break;
                }
                // Inflated with a null parent, because AlertDialog provides the container through
                // setView.
                View dialogView = LayoutInflater.from(fragmentActivity).inflate(R.layout.delete_account, null);
                ((TextView) dialogView.findViewById(R.id.tv_title)).setText(explanation);
                EditText editText = (EditText) dialogView.findViewById(R.id.et);
                // The positive button gets the text field and the activity; the negative button
                // gets FinishOnClickListener with the same reason value.
                new AlertDialog.Builder(fragmentActivity).setTitle(R.string.delete_account).setView(dialogView).setPositiveButton(R.string.delete_account, new DeleteAccountDialogListener(editText, fragmentActivity)).setNegativeButton(negativeLabel, new FinishOnClickListener(resultCode, fragmentActivity)).create().show();
                break;
            default:
                ReceivedGiftsActivity.handleAction((ReceivedGiftsActivity) activity, resultCode);
        }
    }

    public DialogClickListener(int which, FragmentActivity fragmentActivity) {
        this.which = which;
        this.activity = fragmentActivity;
    }
}
