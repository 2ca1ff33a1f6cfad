/*
 * Asks the exchange adapter reached through the held listener's owner() to redraw all rows,
 * catching any exception so run() never throws.
 */
package com.velbetro.sayhi.chatroom;

public final class ExchangeAdapterRefreshRunnable implements Runnable {
    private final ShowExchangeActivity.ExchangeAdapter.ExchangeUpdateListener target;

    public ExchangeAdapterRefreshRunnable(ShowExchangeActivity.ExchangeAdapter.ExchangeUpdateListener adapter) {
        this.target = adapter;
    }

    @Override
    public void run() {
        try {
            target.owner().notifyDataSetChanged();
        } catch (Exception e) {
            // fillInStackTrace only records the trace; nothing is printed or logged.
            e.fillInStackTrace();
        }
    }
}
