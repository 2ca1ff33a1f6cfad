/*
 * Runs one of five actions chosen by actionType, casting target to the type each branch needs.
 */
package com.velbetro.sayhi;

import android.view.View;

public final class UiActionRunnable implements Runnable {
	public final int actionType;
	public final Object target;

	/**
	 * 
	 * @param actionType 0-->ChatActivity.MessageReceiver
	 */
	public UiActionRunnable(int actionType, Object target) {
		this.actionType = actionType;
		this.target = target;
	}

	@Override
	public final void run() {
		switch (actionType) {
		case 0:
			{
				ChatActivity.MessageReceiver receiver = (ChatActivity.MessageReceiver) target;
				try {
					// Type 0 blocks the calling thread for 200 ms and then posts the scroll to the
					// UI thread; run on the UI thread, it would freeze it for that time. An
					// interrupt drops the scroll silently.
					Thread.sleep(200L);
					receiver.chatActivity.runOnUiThread(new ScrollToBottomRunnable(receiver));
				} catch (Exception e) {
				}
			}
			break;
		case 1:
			((View)target).setVisibility(android.view.View.GONE);
			break;
		case 2:
			((ChatService)target).fetchEventsLoop();
			break;
		case 3:
			ChatActivity.showReducePointsDialogStatic((ChatActivity)target);
			break;
		default:
			RateListActivity.refreshList((RateListActivity)target);
			break;
		}
	}

}
