package ads.client;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import ads.binder.RemoteProxy;

/**
 * A proxy that gets the reason string by sending transaction code 1 with an empty request parcel.
 */
public final class MuteReasonProxy extends RemoteProxy implements MuteReason {
    @Override
    public final String getReason() throws RemoteException {
        Parcel reply = transactForReply(createData(), 1);
        String readString = reply.readString();
        // The reply is recycled once the string has been read, so it must not be touched
        // afterwards.
        reply.recycle();
        return readString;
    }

    MuteReasonProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.client.IMuteThisAdReason");
    }
}
