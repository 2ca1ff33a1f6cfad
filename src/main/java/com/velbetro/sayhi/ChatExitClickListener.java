/*
 * Handles a click on a chat dialog button. With exitAfterSend set, it asks IMWrapper to add the
 * chat contact as a buddy and passes a ChatDialogCallback built from the activity and dialog.
 * Otherwise it opens the buy-points screen, dismisses the dialog and finishes the activity.
 */
package com.velbetro.sayhi;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.call.AvatarHelper;

public final class ChatExitClickListener implements View.OnClickListener {

	public final boolean exitAfterSend;
	public final AlertDialog dialog;

	public final ChatActivity chatActivity;

	@Override
	public final void onClick(View v) {
		ChatActivity activity = this.chatActivity;
		boolean sendBeforeExit = exitAfterSend;
		AlertDialog dialog = this.dialog;


		if (sendBeforeExit) {
			// On this path the dialog stays open and is handed to the callback.
			IMWrapper.getInstance().addBuddy(activity, activity.chat.hiNo, null, true,
					false, new ChatDialogCallback(activity, dialog));
		} else {
			AvatarHelper.openBuyPoints(activity);
			dialog.dismiss();
			activity.finish();
		}		


	}

	public ChatExitClickListener(ChatActivity cact, boolean exitAfterSend, AlertDialog dialog) {
		this.exitAfterSend = exitAfterSend;
		this.chatActivity = cact;
		this.dialog = dialog;
	}

}
