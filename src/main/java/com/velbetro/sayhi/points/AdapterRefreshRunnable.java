/*
 * Posted to the UI thread after offers are merged into OfferCache, it rebinds the offer wall's
 * adapter; getClass() throws on a null loader, and any exception from the refresh is swallowed.
 */
package com.velbetro.sayhi.points;

public final class AdapterRefreshRunnable implements Runnable {
    public final BuyPointsActivity.OfferWallFragment.OfferLoader loader;

    public AdapterRefreshRunnable(BuyPointsActivity.OfferWallFragment.OfferLoader loader) {
        this.loader = loader;
    }

    @Override
    public final void run() {
        BuyPointsActivity.OfferWallFragment.OfferLoader loader = this.loader;
        loader.getClass();
        try {
            BuyPointsActivity.OfferWallFragment.getAdapter(loader.outerFragment()).notifyDataSetChanged();
        } catch (Exception e) {
            //nothing
        }
    }
}
