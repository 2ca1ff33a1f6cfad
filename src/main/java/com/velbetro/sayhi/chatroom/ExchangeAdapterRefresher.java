/*
 * Redraws the exchange adapter's rows when run; the adapter calls it on the UI thread after adding
 * items and ignores redraw errors.
 */
package com.velbetro.sayhi.chatroom;

final class ExchangeAdapterRefresher implements Runnable {
  final ShowExchangeActivity.ExchangeAdapter adapter;

  ExchangeAdapterRefresher(ShowExchangeActivity.ExchangeAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public final void run() {
    try {
      this.adapter.notifyDataSetChanged();
    } catch (Exception ignored) {
    }
  }
}
