/*
 * Binder stub for the IOnPaidEventListener descriptor. onTransact unpacks code 1 into a zzs for
 * onAdSizeChanged, and it answers code 2 with an int flag taken from isValid. Both codes act on
 * the object cast to AdListenerAdapter. asInterface only looks up a local implementation and
 * returns nothing.
 */
package ads.client;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.ads.internal.client.zzs;

import ads.binder.ParcelUtils;
import ads.binder.RemoteStub;

public abstract class PaidEventListenerStub extends RemoteStub implements IPaidEventListener
{
    public static void asInterface(IBinder binder)
    {
        if (binder == null)
        {
            return;
        }
        IInterface iInterface = binder.queryLocalInterface("com.google.android.gms.ads.internal.client.IOnPaidEventListener");
        if (iInterface instanceof IPaidEventListener)
        {
            IPaidEventListener listener = (IPaidEventListener)iInterface;
        }
    }

    public PaidEventListenerStub()
    {
        super("com.google.android.gms.ads.internal.client.IOnPaidEventListener");
    }

    @Override
    protected final boolean onTransact(int name, Parcel data, Parcel out)
            throws RemoteException
    {
        switch (name)
        {
            case 1:
                zzs eventParcel = (zzs)ParcelUtils
                        .readParcelable(data, zzs.CREATOR);
                // The parcel must hold only the zzs before dispatch.
                ParcelUtils.enforceNoDataAvail(data);
                ((AdListenerAdapter)this).onAdSizeChanged(eventParcel);
                break;
            case 2:
                // Code 2 maps true to 1 and false to 0, and it writes the header before the int.
                // It then returns at once so the shared header write below is not repeated.
                int param = ((AdListenerAdapter)this).isValid() ? 1 : 0;
                out.writeNoException();
                out.writeInt(param);
                return true;
            default:
                // Unknown codes return false with no reply.
                return false;
        }
        out.writeNoException();
        return true;
    }
}
