/*
 * Looks up the activity's history adapter through the static accessor and redraws all rows. Any
 * exception, including a null adapter before onCreate, is printed.
 */
package com.velbetro.sayhi.chatroom;

public final class HistoryRefreshRunnable implements Runnable {
	private final ShowExchangeHistoryActivity target;

	public HistoryRefreshRunnable(ShowExchangeHistoryActivity target) {
		this.target = target;
	}

	@Override
	public void run() {
		try {
			ShowExchangeHistoryActivity.getAdapter(target).notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
