/*
 * Calls createOfflineUtils across a binder and turns the returned binder into an OfflineUtils the
 * caller can use directly. The request carries both interfaces and a fixed int; the reply's binder
 * is resolved to a same-process object when one exists, otherwise wrapped in OfflineUtilsProxy.
 */
package ads.binder;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public final class OfflineUtilsCreatorProxy extends RemoteProxy implements OfflineUtilsCreator {
    OfflineUtilsCreatorProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.offline.IOfflineUtilsCreator");
    }

    @Override // ads.binder.OfflineUtilsCreator
    public final OfflineUtils createOfflineUtils(IObjectWrapper objectWrapper, OfflineCallback offlineCallback) throws RemoteException {
        Parcel data = createData();
        ParcelUtils.writeInterface(data, objectWrapper);
        ParcelUtils.writeInterface(data, offlineCallback);
        // The int follows the two interfaces, so its position is part of the request layout under
        // code 1.
        data.writeInt(233012000);
        Parcel reply = transactForReply(data, 1);
        IBinder readStrongBinder = reply.readStrongBinder();
        OfflineUtils offlineUtils;
        // A null binder in the reply yields null instead of a proxy.
        if (readStrongBinder == null) {
            offlineUtils = null;
        } else {
            IInterface queryLocalInterface = readStrongBinder.queryLocalInterface("com.google.android.gms.ads.internal.offline.IOfflineUtils");
            offlineUtils = queryLocalInterface instanceof OfflineUtils ? (OfflineUtils) queryLocalInterface : new OfflineUtilsProxy(readStrongBinder);
        }
        // Recycled after the binder is read, since nothing else is taken from the reply.
        reply.recycle();
        return offlineUtils;
    }
}
