/*
 * Runs on the UI thread when the offer wall's image callback reports success, stopping the
 * pull-to-refresh spinner and rebinding the offer list; getClass() throws on a null owner, and any
 * exception from either call is swallowed.
 */
package com.velbetro.sayhi.points;

public final class RefreshRunnable implements Runnable {
    public final BuyPointsActivity.OfferWallFragment owner;

    public RefreshRunnable(BuyPointsActivity.OfferWallFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        BuyPointsActivity.OfferWallFragment fragment = owner;
        fragment.getClass();
        try {
            BuyPointsActivity.OfferWallFragment.getRefreshLayout(fragment).setRefreshing(false);
            BuyPointsActivity.OfferWallFragment.getAdapter(fragment).notifyDataSetChanged();
        } catch (Exception e) {
            //nothing
        }

    }
}
