package app.battle;

import android.app.Activity;
import android.widget.TextView;

import live.brainbattle.TrackingInstant;

/**
 * Runs on the UI thread once a country flag has been fetched, and puts the now cached flag on the
 * text view. It does not queue another download.
 */
public final class DeviceInfo implements Runnable {
    public final Activity activity;
    public final TextView textView;
    public final String countryCode;
    public final boolean animate;

    public DeviceInfo(Activity activity, TextView textView, String countryCode, boolean animate) {
        this.activity = activity;
        this.textView = textView;
        this.countryCode = countryCode;
        this.animate = animate;
    }

    @Override
    public final void run() {
        TrackingInstant.applyCountryFlag(activity, textView, countryCode, false, animate);
    }
}
