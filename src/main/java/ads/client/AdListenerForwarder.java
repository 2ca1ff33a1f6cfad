/*
 * Forwards full-screen ad events to a paid-event callback. Each event goes through only when a
 * callback was given at construction.
 */
package ads.client;

import com.google.android.gms.ads.internal.client.zze;

import adevents.PaidEventCallback;

public final class AdListenerForwarder extends FullScreenCallbackStub {
    /**
     * May be null; each method checks for null before calling it.
     */
    private final PaidEventCallback delegate;

    public AdListenerForwarder(PaidEventCallback adListener) {
        this.delegate = adListener;
    }

    public final void onAdLoaded() {
        PaidEventCallback adListener = this.delegate;
        if (adListener != null) {
            adListener.onAdLoaded();
        }
    }

    public final void onAdClosed() {
        PaidEventCallback adListener = this.delegate;
        if (adListener != null) {
            adListener.onAdClosed();
        }
    }

    public final void onAdImpression() {
        PaidEventCallback adListener = this.delegate;
        if (adListener != null) {
            adListener.onAdImpression();
        }
    }

    public final void onAdClicked() {
        PaidEventCallback adListener = this.delegate;
        if (adListener != null) {
            adListener.onAdClicked();
        }
    }

    public final void onAdFailed(zze error) {
        PaidEventCallback adListener = this.delegate;
        if (adListener != null) {
            // The error is converted with x() before it is handed on; when a delegate is set, a
            // null error throws NullPointerException.
            adListener.onAdFailedToLoad(error.x());
        }
    }
}
