/*
 * A Runnable that tells a rewarded-ad callback the ad is complete. A RemoteException from the
 * remote side is logged and not rethrown, so run itself never throws it.
 */
package ads.client;

import android.os.RemoteException;

import ads.binder.AdsLogger;
import ads.binder.RewardedAdCallback;

public final class AdCompleteTask implements Runnable {
    public final RewardedAdCallback adCallback;

    public AdCompleteTask(RewardedAdCallback adCallback) {
        this.adCallback = adCallback;
    }

    @Override
    public final void run() {
        RewardedAdCallback rewardedAdCallback = this.adCallback;
        // With a null callback, run does nothing.
        if (rewardedAdCallback != null) {
            try {
                rewardedAdCallback.onComplete();
            } catch (RemoteException e) {
                AdsLogger.warnException(e);
            }
        }
    }
}
