/*
 * Runs one of two chat-screen actions chosen by actionType, casting target and payload to what
 * that branch needs. Type 0 plays the payload animation inside the anim_container view and closes
 * an open input panel. Any other type saves the image carried by the payload Intent and sends it
 * as a picture.
 */
package com.velbetro.sayhi;

import android.content.Intent;
import android.view.ViewGroup;

import live.brainbattle.R;

import app.billing.AppUtil;
import app.buddy.BuddyStore;
import app.log.AppLog;

public final class ChatActionRunnable implements Runnable {
	public final int actionType;
	public final Object target;
	public final Object payload;

	@Override
	public final void run() {
		switch (actionType) {
		case 0:
			{
				ChatActivity.AnimCallback callback = (ChatActivity.AnimCallback) target;
				String animation = (String) payload;
				try {
					SwipeActionBarActivity activity = callback.chatActivity;
					BuddyStore.loadPluginAnim(activity, (ViewGroup) activity.findViewById(R.id.anim_container), animation);
					if (callback.chatActivity.inputPanel.inputHelper.isPanelVisible()) {
						callback.chatActivity.inputPanel.inputHelper.hidePanel();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			{
				ChatActivity activity = (ChatActivity) target;
				String path = AppUtil.saveImageFromIntent(activity, (Intent) payload);
				// A null path means no image was saved, so nothing is sent; a send failure is
				// logged under the IMWrap tag.
				if (path != null) {
					try {
						ChatService.getInstance(activity).sendPictureAsync(path);
					} catch (Exception e) {
						AppLog.error("IMWrap", "ERROR in sendPic", e);
					}
				}
			}
			break;
		}
	}

	public ChatActionRunnable(Object target, int actionType, Object payload) {
		this.actionType = actionType;
		this.target = target;
		this.payload = payload;
	}
}
