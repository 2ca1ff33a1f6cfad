/*
 * Runs on the UI thread to turn an add-friend result code into user feedback. Code 0 may record a
 * message row through BuddyStore, shows a success toast and reveals the chat layout. Codes 19235,
 * 103 and 121 each get their own handling, and any other code shows "ERROR:" followed by the
 * number.
 */
package com.velbetro.sayhi.profile;

import android.app.Activity;
import android.widget.Button;

import app.billing.AppUtil;
import app.buddy.BuddyStore;
import app.chat.UserProfile;

import live.brainbattle.R;

public final class AddFriendResultRunnable
        implements Runnable  {

    public final AddFriendCallback callback;

    public final int resultCode;
    public final Activity activity;
    public final String message;

    @Override
    public final void run() {
        AddFriendCallback c = callback;

        final int resultCode = this.resultCode;

        final Activity activity = this.activity;

        // On success the message text is built from the viewed user's name. The record is inserted
        // when lookupResult is null or is not VIP, so only a VIP lookup result skips the insert.
        if (resultCode == 0) {
            final String msg = c.profileActivity.getString(R.string.add_friend_msg, c.profileActivity.user.getName());
            UserProfile result = c.profileActivity.lookupResult;
            if (result != null) {
                if (!result.isVip()) {
                    BuddyStore.insertRecordIfAbsent(BuddyStore.getElapsedTime(), c.profileActivity.getContentResolver(),
                            c.profileActivity.user.hiNo,
                            msg,
                            (short) 2);

                }
            } else {
                BuddyStore.insertRecordIfAbsent(BuddyStore.getElapsedTime(), c.profileActivity.getContentResolver(),
                        c.profileActivity.user.hiNo,
                        msg,
                        (short) 2);
            }

            AppUtil.showLongToast(activity,
                    R.string.add_to_friend_list_succeed);

            final Button startChatButton = c.profileActivity.findViewById(R.id.bt_start_chat);

            // Shows the chat layout with an animation and relabels bt_start_chat with the
            // start_new text.
            BuddyStore.animateShowView(activity, c.profileActivity.findViewById(R.id.layout_chat));
            startChatButton.setText(R.string.start_new);

        } else if (resultCode == 19235) {
            AppUtil.showLongToast(activity,
                    R.string.error_network_not_available);
        } else if (resultCode == 103) {
            AppUtil.showLongToast(activity, R.string.error_not_connected);
        } else if (resultCode == 121) {
            // Code 121 shows the callback's message only if one came, then relabels the start-chat
            // button as on success, but without the insert or the layout animation.
            if (message != null) {
                AppUtil.showShortToast(activity, message);
            }
            final Button startChatButton = c.profileActivity.findViewById(R.id.bt_start_chat);
            startChatButton.setText(R.string.start_new);
        } else {
            // Example: resultCode 7 shows the short toast "ERROR:7".
            AppUtil.showShortToast(activity, "ERROR:" + resultCode);
        }
    }

    public AddFriendResultRunnable(AddFriendCallback callback, int resultCode, Activity activity, String message) {
        this.callback = callback;
        this.resultCode = resultCode;
        this.activity = activity;
        this.message = message;
    }
}
