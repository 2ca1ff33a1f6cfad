package ads.client;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.ads.internal.client.zze;

import ads.binder.ParcelUtils;
import ads.binder.RemoteStub;

/**
 * Subclasses have to be AdListenerWrapper, because most codes cast this to that class; any other
 * subclass fails with ClassCastException on those codes.
 */
public abstract class AdListenerStub extends RemoteStub implements AdListener {
    public AdListenerStub() {
        super("com.google.android.gms.ads.internal.client.IAdListener");
    }

    @Override
    protected final boolean onTransact(int code, Parcel data, Parcel reply) throws RemoteException {
        switch (code) {
            case 1:
                ((AdListenerWrapper) this).onAdLoaded();
                break;
            // Code 2 reads its int argument and calls enforceNoDataAvail, but fires no event.
            case 2:
                data.readInt();
                ParcelUtils.enforceNoDataAvail(data);
                break;
            // Codes 3 and 9 are accepted without reading any data.
            case 3:
            case 9:
                break;
            case 4:
                ((AdListenerWrapper) this).onAdImpression();
                break;
            case 5:
                ((AdListenerWrapper) this).onAdClosed();
                break;
            case 6:
                ((AdListenerWrapper) this).onAdClicked();
                break;
            case 7:
                ((AdListenerWrapper) this).onAdOpened();
                break;
            case 8:
                // Code 8 reads the zze error through its creator and calls enforceNoDataAvail
                // before it dispatches the failure.
                zze errorCode = (zze) ParcelUtils.readParcelable(data, zze.CREATOR);
                ParcelUtils.enforceNoDataAvail(data);
                ((AdListenerWrapper) this).onAdFailedToLoad(errorCode);
                break;
            // Unknown codes return false without writing to the reply.
            default:
                return false;
        }
        // Each handled code gets the no-exception marker after its handler returns.
        reply.writeNoException();
        return true;
    }
}
