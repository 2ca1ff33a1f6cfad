/*
 * Redraws every row of the given history adapter, swallowing any exception silently.
 */
package com.velbetro.sayhi.chatroom;

public final class HistoryAdapterRefreshRunnable implements Runnable {

	private final ShowExchangeHistoryActivity.HistoryAdapter adapter;

	public HistoryAdapterRefreshRunnable(ShowExchangeHistoryActivity.HistoryAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void run() {
		try {
			adapter.notifyDataSetChanged();
		} catch (Exception ignore) {
		}
	}
}
