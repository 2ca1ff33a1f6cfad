// Stand-in for the Google Mobile Ads SDK's AdListener (not served), under the package the app's
// code names: every event does nothing unless a subclass overrides it.
package adevents;

import aderrors.AdError;

public abstract class PaidEventCallback {
    private final int kind;

    public PaidEventCallback(int kind) {
        this.kind = kind;
    }

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(AdError error) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdClicked() {
    }

    public void onAdImpression() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdSwipeGestureClicked() {
    }
}
