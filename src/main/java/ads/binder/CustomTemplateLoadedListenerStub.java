/*
 * Receives binder transactions for a custom template listener and turns each incoming native ad
 * binder into a local object before passing it on. Transaction code 1 is the only one handled: the
 * ad binder is read, resolved to a same-process object or wrapped in a proxy, turned into a
 * template by CustomTemplateDispatcher, and delivered to that dispatcher's handler before the
 * reply is marked successful.
 */
package ads.binder;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class CustomTemplateLoadedListenerStub extends RemoteStub implements CustomTemplateLoadedListener {
    public CustomTemplateLoadedListenerStub() {
        super("com.google.android.gms.ads.internal.formats.client.IOnCustomTemplateAdLoadedListener");
    }

    public static void asInterface(IBinder iBinder) {
        CustomTemplateLoadedListener customTemplateLoadedListener;
        if (iBinder == null) {
            return;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.ads.internal.formats.client.IOnCustomTemplateAdLoadedListener");
        if (queryLocalInterface instanceof CustomTemplateLoadedListener) {
            customTemplateLoadedListener = (CustomTemplateLoadedListener) queryLocalInterface;
        }
    }

    @Override
    protected final boolean onTransact(int i, Parcel parcel, Parcel parcel2) throws RemoteException {
        NativeAd nativeAd;
        // Codes other than 1 are reported as unhandled by returning false.
        if (i != 1) {
            return false;
        }
        IBinder readStrongBinder = parcel.readStrongBinder();
        // A null binder is passed on as a null ad rather than rejected.
        if (readStrongBinder == null) {
            nativeAd = null;
        } else {
            IInterface queryLocalInterface = readStrongBinder.queryLocalInterface("com.google.android.gms.ads.internal.formats.client.INativeCustomTemplateAd");
            if (queryLocalInterface instanceof NativeAd) {
                nativeAd = (NativeAd) queryLocalInterface;
            } else {
                nativeAd = new NativeCustomTemplateAdProxy(readStrongBinder);
            }
        }
        ParcelUtils.enforceNoDataAvail(parcel);
        // Assumes this stub is also a CustomTemplateHolder; any other subclass fails here with
        // ClassCastException.
        CustomTemplateDispatcher customTemplateDispatcher = ((CustomTemplateHolder) this).dispatcher;
        CustomTemplateDispatcher.getHandler(customTemplateDispatcher).onData(CustomTemplateDispatcher
                .createTemplate(customTemplateDispatcher, nativeAd));
        // Written only after the handler returns, so an exception thrown during dispatch skips the
        // success marker.
        parcel2.writeNoException();
        return true;
    }
}
