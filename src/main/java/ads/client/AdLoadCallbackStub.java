/*
 * Binder stub for the IAdLoadCallback descriptor: it decodes incoming transactions and dispatches
 * them to the object, which must be a LoadCallbackAdapter for the casts to succeed.
 */
package ads.client;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.ads.internal.client.zze;

import ads.binder.ParcelUtils;
import ads.binder.RemoteStub;

public abstract class AdLoadCallbackStub extends RemoteStub implements AdLoadCallback
{
    public AdLoadCallbackStub()
    {
        super("com.google.android.gms.ads.internal.client.IAdLoadCallback");
    }

    @Override
    protected final boolean onTransact(int code, Parcel data, Parcel reply)
            throws RemoteException
    {
        switch (code)
        {
            // Code 1 carries no arguments and goes straight to onAdLoaded.
            case 1:
                ((LoadCallbackAdapter)this).onAdLoaded();
                break;
            case 2:
                // Code 2 reads one zze and requires the parcel to be fully consumed before
                // dispatching.
                zze error = (zze)ParcelUtils.readParcelable(
                        data, zze.CREATOR);
                ParcelUtils.enforceNoDataAvail(data);
                ((LoadCallbackAdapter)this).onAdFailedToLoad(error);
                break;
            default:
                // Unknown codes return false and write no reply header.
                return false;
        }
        // Both handled codes share this no-exception reply.
        reply.writeNoException();
        return true;
    }
}
