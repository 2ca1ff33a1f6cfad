/*
 * Handles a tap on a received-gift row. It resolves the row's adapter position, reads the gift at
 * that position from GiftListRequest.gifts, records the gift's sender and icon on the activity,
 * and opens dialog 0.
 */
package com.velbetro.sayhi.profile;

import android.view.View;

import app.chat.Gift;

import app.request.GiftListRequest;

final class GiftItemClickListener implements View.OnClickListener {
    final ReceivedGiftsActivity.GiftAdapter adapter;
    final ReceivedGiftsActivity.GiftViewHolder holder;

    GiftItemClickListener(ReceivedGiftsActivity.GiftAdapter adapter, ReceivedGiftsActivity.GiftViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        ReceivedGiftsActivity.GiftAdapter.GiftClickListener listener = ReceivedGiftsActivity.GiftAdapter.getClickListener(adapter);
        int position = holder.getAdapterPosition();
        // getAdapterPosition returns a negative value when the row has no current position, for
        // example while it is being removed or rebound, so the tap is ignored then.
        if (position < 0) {
            return;
        }

        ReceivedGiftsActivity.GiftClickHandler handler = (ReceivedGiftsActivity.GiftClickHandler) listener;
        Gift gift = GiftListRequest.gifts.get(position);

        ReceivedGiftsActivity activity = handler.activity;
        gift.icon.getGiftId();

        ReceivedGiftsActivity.setPendingGiftId(activity, gift.from);
        ReceivedGiftsActivity.setSelectedGift(activity, gift.icon);
        activity.showDialog(0);
    }
}
