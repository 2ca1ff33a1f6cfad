/*
 * Runs one of three follow-up actions chosen by actionType. Type 0 refreshes the chat menu and
 * shows an added-to-friend-list toast. Type 1 refreshes a HistoryActivity. Any other type
 * dismisses the waiting dialog and finishes the target activity with result 1.
 */
package com.velbetro.sayhi;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import live.brainbattle.R;

import app.billing.AppUtil;
import app.buddy.BuddyStore;

public final class ChatFriendRunnable implements Runnable {
	public final int actionType;
	public final Object target;

	@Override
	public final void run() {
		switch (actionType) {
		case 0:
			{
				ChatActivity.AddFriendCallback callback = (ChatActivity.AddFriendCallback) target;
				callback.chatActivity.updateMenu();
				AppUtil.showLongToast(callback.chatActivity, R.string.add_to_friend_list_succeed);
			}
			break;
		case 1:
			HistoryActivity.refreshHistory((HistoryActivity) target);
			break;
		default:
			{
				// The default branch requires target to be a FragmentActivity; any other type
				// makes the cast throw ClassCastException.
				Activity activity = (FragmentActivity) target;
				BuddyStore.dismissWaitingDialog();
				activity.setResult(1);
				activity.finish();
			}
			break;
		}
	}

	public ChatFriendRunnable(int actionType, Object target) {
		this.actionType = actionType;
		this.target = target;
	}

}
