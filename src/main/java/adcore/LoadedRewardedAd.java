/*
 * Wraps the RewardedAd binder that RewardedAdLoader creates and loads; show() registers a
 * RewardForwarder that relays onUserEarnedReward to the app's RewardListener, then shows the ad in
 * the activity.
 */
package adcore;

import android.app.Activity;
import android.os.RemoteException;

import com.google.android.gms.dynamic.ObjectWrapper;

import ads.AdPresenter;
import ads.binder.AdsLogger;
import ads.binder.RemoteStub;
import ads.binder.RewardedAd;
import ads.binder.RewardedAdListener;
import reward.RewardItem;
import reward.RewardListener;

/**
 * A rewarded ad that has loaded. Showing it passes the reward the user earns to the listener.
 */
public final class LoadedRewardedAd extends AdPresenter {
    private final RewardedAd rewardedAd;

    LoadedRewardedAd(RewardedAd rewardedAd) {
        this.rewardedAd = rewardedAd;
    }

    @Override
    public void show(Activity activity, RewardListener listener) {
        try {
            // The forwarder is attached before show() so it is in place whenever the ad reports a
            // reward.
            rewardedAd.setListener(new RewardForwarder(listener));
            rewardedAd.show(ObjectWrapper.wrap(activity));
        } catch (RemoteException e) {
            // A RemoteException is only logged and show() returns normally; the listener then
            // hears nothing.
            AdsLogger.warnException(e);
        }
    }

    private static final class RewardForwarder extends RemoteStub implements RewardedAdListener {
        private final RewardListener listener;

        RewardForwarder(RewardListener listener) {
            super(null);
            this.listener = listener;
        }

        @Override
        public final void onUserEarnedReward(RewardItem reward) {
            listener.onUserEarnedReward(reward);
        }
    }
}
