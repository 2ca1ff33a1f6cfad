/*
 * When the view is clicked, shows an interstitial ad through the InterstitialAdManager on the
 * MainActivity, then dismisses the dialog.
 */
package app.dialog;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

import live.brainbattle.MainActivity;

import app.renlarel.InterstitialAdManager;

public final class ContactClickListener implements View.OnClickListener {
    public final InterstitialAdManager helper;
    public final Activity activity;
    public final AlertDialog dialog;

    public ContactClickListener(InterstitialAdManager helper, MainActivity activity, AlertDialog dialog) {
        this.helper = helper;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        InterstitialAdManager helper = this.helper;
        Activity activity = this.activity;
        AppCompatDialog dialog = this.dialog;
        // The ad call comes first, and the dialog is dismissed once showAd returns.
        helper.showAd(activity);
        dialog.dismiss();
    }
}
