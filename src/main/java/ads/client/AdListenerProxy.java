/*
 * Client side of the ad listener binder interface: it packs each call into a parcel and sends it
 * as a transaction.
 */
package ads.client;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import ads.binder.RemoteProxy;

public final class AdListenerProxy extends RemoteProxy implements AdListener {
    AdListenerProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.client.IAdListener");
    }

    @Override
    public final void onAdLoadedCallback() throws RemoteException {
        Parcel data = createData();
        // Sends code 2 with the int 1 as its only argument and waits for no result.
        data.writeInt(1);
        transactNoResult(data, 2);
    }
}
