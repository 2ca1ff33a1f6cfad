/*
 * Forwards each RewardedAd call over a binder by writing its arguments into a fresh parcel and
 * transacting with no reply read. Each method uses its own transaction code: 1 for loadAd, 2 for
 * setListener and 5 for show.
 */
package ads.binder;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.ads.internal.client.zzl;

import com.google.android.gms.dynamic.IObjectWrapper;

public final class RewardedAdProxy extends RemoteProxy implements RewardedAd {
    RewardedAdProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.rewarded.client.IRewardedAd");
    }

    @Override
    public final void loadAd(zzl zzl, RewardedAdCallback rewardedAdCallback) throws RemoteException {
        Parcel data = createData();
        // The request is written as a parcelable before the callback interface; the receiver must
        // read them in that order.
        ParcelUtils.writeParcelable(data, zzl);
        ParcelUtils.writeInterface(data, rewardedAdCallback);
        transactNoResult(data, 1);
    }

    @Override
    public final void setListener(RewardedAdListener rewardedAdListener) throws RemoteException {
        Parcel data = createData();
        ParcelUtils.writeInterface(data, rewardedAdListener);
        transactNoResult(data, 2);
    }

    @Override // ads.binder.RewardedAd
    public final void show(IObjectWrapper objectWrapper) throws RemoteException {
        Parcel data = createData();
        ParcelUtils.writeInterface(data, objectWrapper);
        transactNoResult(data, 5);
    }
}
