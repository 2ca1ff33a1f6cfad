/*
 * Applies a confirmed redeem email to one history record and redraws the adapter. For type 0 the
 * payload is an Object array: index 0 holds the new email, stored in tag, and index 1 holds a
 * status int, stored in level.
 */
package com.velbetro.sayhi.chatroom;

import app.call.ui.UpdateListener;

import app.chat.PromptRecord;

public final class RedeemUpdateListener implements UpdateListener {
    private final ShowExchangeHistoryActivity.HistoryAdapter adapter;
    private final PromptRecord record;

    public RedeemUpdateListener(ShowExchangeHistoryActivity.HistoryAdapter adapter, PromptRecord record) {
        this.adapter = adapter;
        this.record = record;
    }

    @Override
    public void onUpdate(int type, Object obj) {
        switch (type) {
            case 0 -> {
                try {
                    Object[] values = (Object[]) obj;
                    String email = (String) values[0];
                    int status = (int) values[1];
                    record.tag = email;
                    record.level = status;
                    // The record's time is reset to now, so the row shows when it was last
                    // changed.
                    record.timestamp = System.currentTimeMillis();
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }

    }
}
