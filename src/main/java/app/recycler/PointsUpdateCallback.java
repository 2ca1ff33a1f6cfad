package app.recycler;

import app.call.ui.UpdateListener;
import app.chat.GiftIcon;

/**
 * Hands the result code of the gift purchase (or of the failed connection check) to
 * GiftAdapter.onPurchaseResult; 0 means the gift was sent.
 */
final class PointsUpdateCallback implements UpdateListener {
    final GiftAdapter adapter;
    final GiftIcon gift;

    PointsUpdateCallback(GiftAdapter adapter, GiftIcon gift) {
        this.adapter = adapter;
        this.gift = gift;
    }

    @Override
    public void onUpdate(int status, Object data) {
        GiftAdapter.onPurchaseResult(adapter, gift, status);
    }
}
