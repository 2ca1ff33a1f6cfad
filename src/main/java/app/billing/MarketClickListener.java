/*
 * Handles a tap on the rate button by opening this app's store listing, then records the current
 * version as rated, saves preferences and dismisses the dialog.
 */
package app.billing;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.buddy.BuddyStore;

final class MarketClickListener implements View.OnClickListener {

    final AppRater owner;
    final Dialog d;

    MarketClickListener(final AppRater owner, final Dialog d) {
        super();
        this.owner = owner;
        this.d = d;
    }

    @Override
    public final void onClick(final View view) {
        try {
            final Uri uri = Uri.parse(String.format("market://details?id=%s", AppRater.getActivity(this.owner).getPackageName()));
            final Intent goToMarket = new Intent("android.intent.action.VIEW").setData(uri);
            // The intent is pinned to the Play Store only when that package is installed.
            // Otherwise any handler of market: links may take it.
            if (BuddyStore.isPluginInstalled(AppRater.getActivity(owner), "com.android.vending")) {
                goToMarket.setPackage("com.android.vending");
            }
            AppRater.getActivity(owner).startActivity(goToMarket);
            AppRater.setRatedCurrentVersion(this.owner);
            AppRater.savePreferences(this.owner);
            d.dismiss();
        } catch (final Exception exception) {
            AppRater.setRatedCurrentVersion(this.owner);
            AppRater.savePreferences(this.owner);
            try {
                this.d.dismiss();
                return;
            } catch (final Exception ignored) {
                return;
            }
        }
    }
}
