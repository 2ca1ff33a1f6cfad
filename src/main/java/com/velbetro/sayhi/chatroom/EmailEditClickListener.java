/*
 * Handles a dialog button click by opening an email-entry dialog for one redeem record. The dialog
 * is prefilled from the record's tag field. Its OK button gets a RedeemUpdateListener tied to the
 * same adapter and record, so a later result can update that record and redraw the history list.
 */
package com.velbetro.sayhi.chatroom;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.InputType;

import common.customview.CustomAlertBuilderEt;

import app.call.ui.UpdateListener;
import app.chat.PromptRecord;

import live.brainbattle.R;

import dialog.DialogCancelListener;
import dialog.EmailConfirmListener;

public final class EmailEditClickListener implements DialogInterface.OnClickListener {
    private final PromptRecord record;
    private final ShowExchangeHistoryActivity.HistoryAdapter adapter;

    public EmailEditClickListener(ShowExchangeHistoryActivity.HistoryAdapter adapter, PromptRecord record) {
        this.adapter = adapter;
        this.record = record;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        var a = adapter.owner();
        // Built fresh on each click and bound to this adapter and record, so a confirmed email
        // lands on the row that was tapped.
        final var listener = new RedeemUpdateListener(adapter, record);
        showRedeemEmailDialog(a, record, listener);
    }

    private void showRedeemEmailDialog(final Activity activity, final PromptRecord msg, final UpdateListener listener) {
        CustomAlertBuilderEt et = new CustomAlertBuilderEt(activity, 1, activity.getString(R.string.email));
        et.setTitle(R.string.show_redeem_email_title);
        // Email keyboard with suggestions turned off.
        et.mMessage.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // Prefills the email currently stored in record.tag, so the user edits it instead of
        // retyping it.
        et.mMessage.setText(msg.tag);
        et.setPositiveButton(R.string.ok, new EmailConfirmListener(et, activity, msg, listener));
        et.setNegativeButton(R.string.cancel, new DialogCancelListener());
        et.show();
    }


}
