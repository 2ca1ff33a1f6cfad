/*
 * Turns update callbacks for the history adapter into a UI-thread redraw through
 * HistoryAdapterRefreshRunnable.
 */
package com.velbetro.sayhi.chatroom;

import app.call.ui.UpdateListener;

public final class HistoryAdapterListener implements UpdateListener {
    private final ShowExchangeHistoryActivity.HistoryAdapter owner;

    public HistoryAdapterListener(ShowExchangeHistoryActivity.HistoryAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onUpdate(int type, Object obj) {
        switch (type) {
            // Only type 0 triggers a redraw. obj is ignored, and other types do nothing.
            case 0 -> owner.owner().runOnUiThread(new HistoryAdapterRefreshRunnable(owner));
        }

    }

}
