/*
 * Handles the result of an add-friend request for a chat screen, choosing a branch by the stored
 * result code. Code 0 records a friend-added message for the chat contact, refreshes the activity
 * menu and closes the dialog. Code 120 shows a not-enough-points toast, opens the buy-points
 * screen and finishes the activity. Any other code does nothing.
 */
package com.velbetro.sayhi;

import android.content.ContentResolver;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

import live.brainbattle.R;

import app.billing.AppUtil;
import app.buddy.BuddyStore;
import app.call.AvatarHelper;
import app.chat.Contact;

public final class AddFriendDialogRunnable implements Runnable {
    public final int resultCode;
    public final AlertDialog dialog;
    public final ChatDialogCallback chatActivity;

    @Override
    public final void run() {
        ChatDialogCallback callback = this.chatActivity;
        int n = this.resultCode;
        AppCompatDialog dialog = this.dialog;
        try {
            if (n == 0) {
                ContentResolver contentResolver = callback.activity.getContentResolver();
                ChatActivity chatActivity = callback.activity;
                Contact contact = chatActivity.chat;
                String buddyId = contact.hiNo;
                // The localized message embeds the contact's name, and the contact's hiNo is the
                // buddy id the record is stored under.
                String string = chatActivity.getString(R.string.add_friend_msg, contact.getName());
                BuddyStore.insertRecordIfAbsent(BuddyStore.getElapsedTime(), contentResolver, buddyId, string, (short) 2);
                callback.activity.updateMenu();
                dialog.dismiss();
            } else if (n == 120) {
                AppUtil.showLongToast(callback.activity, R.string.title_not_enough_points);
                AvatarHelper.openBuyPoints(callback.activity);
                callback.activity.finish();
            }
        } catch (Exception e3) {
            e3.printStackTrace();
        }
    }

    public AddFriendDialogRunnable(ChatDialogCallback chatActivity, int resultCode, AlertDialog alertDialog) {
        this.chatActivity = chatActivity;
        this.resultCode = resultCode;
        this.dialog = alertDialog;
    }
}
