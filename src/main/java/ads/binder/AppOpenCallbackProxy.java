/*
 * Sends each onAdLoaded call across a binder by writing its argument into a parcel and transacting
 * without reading a reply.
 */
package ads.binder;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.ads.internal.client.zze;

public final class AppOpenCallbackProxy extends RemoteProxy implements AppOpenCallback {
    AppOpenCallbackProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.mediation.client.rtb.IAppOpenCallback");
    }

    @Override // ads.binder.AppOpenCallback
    public final void onAdLoaded(zze zze) throws RemoteException {
        Parcel data = createData();
        ParcelUtils.writeParcelable(data, zze);
        // Code 4 selects the method on the receiving stub, so it must match that side.
        transactNoResult(data, 4);
    }
}
