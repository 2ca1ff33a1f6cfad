// Stand-in for a rewarded ad served by the Google Mobile Ads SDK (not served): every request loads,
// and showing the ad grants one reward through the listener. Callbacks arrive on the main thread,
// as the SDK delivers them.
package com.google.android.gms.ads.internal.client;

import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

import ads.binder.RewardedAd;
import ads.binder.RewardedAdCallback;
import ads.binder.RewardedAdListener;
import reward.RewardItem;

final class RewardedAdStandIn implements RewardedAd {
    private static final int REWARD_AMOUNT = 1;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private RewardedAdListener listener;
    private boolean loaded;

    @Override
    public IBinder asBinder() {
        return null;
    }

    @Override
    public void loadAd(zzl request, RewardedAdCallback callback) {
        mainHandler.post(() -> {
            loaded = true;
            try {
                callback.onComplete();
            } catch (RemoteException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Override
    public void setListener(RewardedAdListener listener) {
        this.listener = listener;
    }

    /** A loaded ad is shown once; the reward goes to the listener set at that time. */
    @Override
    public void show(IObjectWrapper activity) {
        final RewardedAdListener listener = this.listener;
        if (!loaded || listener == null) {
            return;
        }
        loaded = false;
        mainHandler.post(() -> {
            try {
                listener.onUserEarnedReward(new RewardItem() {
                    @Override
                    public int getAmount() {
                        return REWARD_AMOUNT;
                    }
                });
            } catch (RemoteException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
