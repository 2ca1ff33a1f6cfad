/*
 * Hides the history screen's refresh spinner, reaching the private layout through the static
 * accessor. Any exception, such as a null layout, is swallowed.
 */
package com.velbetro.sayhi.chatroom;

final class StopRefreshRunnable implements Runnable {

    private final ShowExchangeHistoryActivity activity;

    StopRefreshRunnable(ShowExchangeHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            ShowExchangeHistoryActivity.getRefreshLayout(activity).setRefreshing(false);
        } catch (Exception ignore) {
        }

    }
}
