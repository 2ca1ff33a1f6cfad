/*
 * Decodes settings-manager transactions by code. Most codes read their arguments, call
 * enforceNoDataAvail and reply with only the no-exception marker. Getter codes reply with fixed
 * values. Only codes 1 and 12 call into the object, and they cast this to
 * MobileAdsSettingsManager, so every subclass has to be that class.
 */
package ads.client;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.ads.internal.client.zzff;
import com.google.android.gms.dynamic.IObjectWrapper;

import java.util.Collections;
import java.util.List;

import ads.binder.ListCallback;
import adbinder.ListCallbackStub;
import adbinder.OfflineCallbackHolder;
import ads.binder.ParcelUtils;
import ads.binder.RemoteStub;

public abstract class MobileAdsSettingStub extends RemoteStub implements MobileAdsSettings {
    public MobileAdsSettingStub() {
        super("com.google.android.gms.ads.internal.client.IMobileAdsSettingManager");
    }

    @Override
    protected final boolean onTransact(int code, Parcel data, Parcel reply) throws RemoteException {
        switch (code) {
            // initialize runs before the marker is written, so a RemoteException from it leaves no
            // marker.
            case 1:
                ((MobileAdsSettingsManager) this).initialize();
                reply.writeNoException();
                break;
            case 2:
                // The float argument is read only to move the parcel past it before
                // enforceNoDataAvail is called.
                data.readFloat();
                ParcelUtils.enforceNoDataAvail(data);
                reply.writeNoException();
                break;
            case 3:
                data.readString();
                ParcelUtils.enforceNoDataAvail(data);
                reply.writeNoException();
                break;
            case 4:
                // Code 4 takes one int, which is read and dropped.
                data.readInt();
                ParcelUtils.enforceNoDataAvail(data);
                reply.writeNoException();
                break;
            case 5:
                // Code 5 reads a wrapped binder and then a string, and code 6 reads the same pair
                // in the other order. The read order has to match the order the caller wrote, or
                // the values are misread.
                IObjectWrapper.Stub.asInterface(data.readStrongBinder());
                data.readString();
                ParcelUtils.enforceNoDataAvail(data);
                reply.writeNoException();
                break;
            case 6:
                data.readString();
                IObjectWrapper.Stub.asInterface(data.readStrongBinder());
                ParcelUtils.enforceNoDataAvail(data);
                reply.writeNoException();
                break;
            case 7:
                // Getter codes write the marker first and then the value: code 7 replies 1.0f,
                // code 8 replies 0 and code 9 replies an empty string.
                reply.writeNoException();
                reply.writeFloat(1.0f);
                break;
            case 8:
                reply.writeNoException();
                reply.writeInt(0);
                break;
            case 9:
                reply.writeNoException();
                reply.writeString("");
                break;
            case 10:
                data.readString();
                ParcelUtils.enforceNoDataAvail(data);
                reply.writeNoException();
                break;
            case 11:
                // Code 11 turns the incoming binder into an offline callback holder interface and
                // drops it.
                OfflineCallbackHolder.asInterface(data.readStrongBinder());
                ParcelUtils.enforceNoDataAvail(data);
                reply.writeNoException();
                break;
            case 12:
                // Code 12 is the only code that keeps its argument: the list callback is stored on
                // the manager, and initialize later reports to it.
                ListCallback listCallback = ListCallbackStub.asInterface(data.readStrongBinder());
                ParcelUtils.enforceNoDataAvail(data);
                ((MobileAdsSettingsManager) this).setSettingsCallback(listCallback);
                reply.writeNoException();
                break;
            case 13:
                // Code 13 replies with an empty typed list, so the caller reads zero items.
                List list = Collections.emptyList();
                reply.writeNoException();
                reply.writeTypedList(list);
                break;
            case 14:
                // Code 14 reads a zzff through its creator and drops it.
                zzff config = (zzff) ParcelUtils.readParcelable(data, zzff.CREATOR);
                ParcelUtils.enforceNoDataAvail(data);
                reply.writeNoException();
                break;
            case 15:
                // Code 15 takes no arguments and replies with only the marker.
                reply.writeNoException();
                break;
            case 16:
                IBinder readStrongBinder = data.readStrongBinder();
                // A null binder is accepted and still acknowledged.
                if (readStrongBinder != null) {
                    IInterface queryLocalInterface = readStrongBinder.queryLocalInterface("com.google.android.gms.ads.internal.client.IOnAdInspectorClosedListener");
                    if (queryLocalInterface instanceof AdInspectorListener) {
                        AdInspectorListener listener = (AdInspectorListener) queryLocalInterface;
                    }
                }

                ParcelUtils.enforceNoDataAvail(data);
                reply.writeNoException();
                break;
            case 17:
                // Codes 17 and 18 read and drop an int and a string.
                data.readInt();
                ParcelUtils.enforceNoDataAvail(data);
                reply.writeNoException();
                break;
            case 18:
                data.readString();
                ParcelUtils.enforceNoDataAvail(data);
                reply.writeNoException();
                break;
            default:
                // Unknown codes return false without writing a reply.
                return false;
        }
        return true;
    }
}
