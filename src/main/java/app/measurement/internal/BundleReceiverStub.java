/*
 * Binder receiving side of the bundle callback: it registers itself under the bundle receiver
 * descriptor and answers call code 1 by unparceling one optional Bundle and handing it to
 * BundleFuture.setBundle.
 */
package app.measurement.internal;

import android.os.BadParcelableException;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public class BundleReceiverStub extends Binder implements IInterface {
    protected BundleReceiverStub() {
        attachInterface(this, "com.google.android.gms.measurement.api.internal.IBundleReceiver");
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes above 16777215 go first to Binder's own handling; any other code must carry the
        // matching interface token, or enforceInterface throws.
        if (code > 16777215) {
            if (super.onTransact(code, data, reply, flags)) {
                return true;
            }
        } else {
            data.enforceInterface(getInterfaceDescriptor());
        }
        // The Bundle is handed on through an unchecked cast, so only a BundleFuture may extend
        // this stub.
        BundleReceiverStub bundleReceiver = (BundleReceiverStub) this;
        if (code != 1) {
            return false;
        }
        Parcelable.Creator<Bundle> creator = Bundle.CREATOR;
        // An int of 0 marks a null Bundle; any other value means a Bundle follows.
        Bundle bundle = data.readInt() == 0 ? null : creator.createFromParcel(data);
        int unread = data.dataAvail();
        // Bytes left over after the Bundle are rejected; with 8 unread bytes, the message ends in
        // "unread size: 8".
        if (unread > 0) {
            throw new BadParcelableException(new StringBuilder(56)
                    .append("Parcel data not fully consumed, unread size: ").append(unread).toString());
        }
        ((BundleFuture) bundleReceiver).setBundle(bundle);
        reply.writeNoException();
        return true;
    }
}
