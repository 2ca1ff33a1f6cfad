// Stand-in for the Google Mobile Ads SDK's AdLoadCallback (not served), under the name the app's
// code uses: one of the two methods is called when a load ends.
package ads.callback;

import aderrors.AdError;

public abstract class LoadCallback {

    public void onAdLoaded(Object ad) {
    }

    public void onAdFailedToLoad(AdError error) {
    }
}
