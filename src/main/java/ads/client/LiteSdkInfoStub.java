/*
 * Binder entry point for the lite SDK info interface. asInterface returns a local object or a
 * proxy, and onTransact serves codes 1 and 2 by calling the subclass's getters and writing their
 * results.
 */
package ads.client;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.ads.internal.client.zzen;

import ads.binder.OfflineCallback;
import ads.binder.ParcelUtils;
import ads.binder.RemoteStub;

public abstract class LiteSdkInfoStub extends RemoteStub implements LiteSdkInfo {
    public static LiteSdkInfo asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        // If the binder belongs to this process, queryLocalInterface returns the real object and
        // calls skip marshalling; otherwise a LiteSdkInfoProxy wraps the binder.
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.ads.internal.client.ILiteSdkInfo");
        return queryLocalInterface instanceof LiteSdkInfo
                ? (LiteSdkInfo) queryLocalInterface :
                new LiteSdkInfoProxy(iBinder);
    }

    public LiteSdkInfoStub() {
        super("com.google.android.gms.ads.internal.client.ILiteSdkInfo");
    }

    @Override
    protected final boolean onTransact(int code, Parcel data, Parcel reply) throws RemoteException {
        if (code == 1) {
            zzen liteSdkVersion = getLiteSdkVersion();
            // The no-exception marker goes in before the result, the order the reading side
            // expects.
            reply.writeNoException();
            ParcelUtils.writeParcelable(reply, liteSdkVersion);
            return true;
        } else if (code != 2) {
            return false;
        } else {
            OfflineCallback adapterCreator = getAdapterCreator();
            reply.writeNoException();
            ParcelUtils.writeInterface(reply, adapterCreator);
            return true;
        }
    }
}
