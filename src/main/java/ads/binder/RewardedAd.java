package ads.binder;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.ads.internal.client.zzl;

import m6.b_2;

/**
 * Rewarded ad contract: load with a request and callback, set a listener, and show.
 */
public interface RewardedAd extends IInterface {
    void loadAd(zzl zzl, RewardedAdCallback rewardedAdCallback) throws RemoteException;

    void setListener(RewardedAdListener rewardedAdListener) throws RemoteException;

    void show(b_2 objectWrapper) throws RemoteException;
}
