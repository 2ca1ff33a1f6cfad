/*
 * Adapts UpdateListener to OfferLoader.handleResponse, forwarding the offer load's result code and
 * payload together with the loader and the activity captured when the load started.
 */
package com.velbetro.sayhi.points;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import app.call.ui.UpdateListener;

public final class OfferResponseCallback implements UpdateListener {
    public final BuyPointsActivity.OfferWallFragment.OfferLoader loader;
    public final Activity activity;

    public OfferResponseCallback(BuyPointsActivity.OfferWallFragment.OfferLoader loader, FragmentActivity activity) {
        this.loader = loader;
        this.activity = activity;
    }

    @Override
    public final void onUpdate(int rc, Object obj) {
        BuyPointsActivity.OfferWallFragment.OfferLoader.handleResponse(loader, activity, rc, obj);
    }
}
