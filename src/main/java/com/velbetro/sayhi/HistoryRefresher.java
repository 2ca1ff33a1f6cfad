/*
 * Runnable that calls HistoryActivity.refresh with the activity given at construction.
 */
package com.velbetro.sayhi;

final class HistoryRefresher implements Runnable {

	HistoryRefresher(HistoryActivity ctx) {
		this.ctx = ctx;
	}

	final HistoryActivity ctx;

	@Override
	public final void run() {
		HistoryActivity.refresh(ctx);
	}

}
