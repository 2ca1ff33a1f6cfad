/*
 * Declares three binder calls for a rewarded ad: loading with a request and callback, setting a
 * listener, and showing with a wrapped object.
 */
package ads.binder;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.ads.internal.client.zzl;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface RewardedAd extends IInterface {
    void loadAd(zzl zzl, RewardedAdCallback rewardedAdCallback) throws RemoteException;

    void setListener(RewardedAdListener rewardedAdListener) throws RemoteException;

    void show(IObjectWrapper objectWrapper) throws RemoteException;
}
