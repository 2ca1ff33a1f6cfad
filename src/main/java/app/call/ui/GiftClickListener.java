/*
 * Click listener made for each gift holder; it passes clicks to GiftAdapter.onGiftClicked, which
 * looks up the holder's current position.
 */
package app.call.ui;

import android.view.View;

public final class GiftClickListener implements View.OnClickListener {
    public final ChatPanelBase.GiftAdapter adapter;
    public final ChatPanelBase.GiftViewHolder holder;

    public GiftClickListener(ChatPanelBase.GiftAdapter adapter, ChatPanelBase.GiftViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        ChatPanelBase.GiftAdapter.onGiftClicked(adapter, holder);
    }
}
