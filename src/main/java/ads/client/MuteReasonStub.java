/*
 * An abstract base for mute-reason objects, created with a null descriptor. Its static helper
 * turns a binder into a MuteReason: the local object when the binder has one, a MuteReasonProxy
 * otherwise, or null for a null binder.
 */
package ads.client;

import android.os.IBinder;
import android.os.IInterface;

import ads.binder.RemoteStub;

public abstract class MuteReasonStub extends RemoteStub implements MuteReason {
    protected MuteReasonStub() {
        super((String) null);
    }

    public static MuteReason asMuteReason(IBinder iBinder) {
        IInterface queryLocalInterface;
        if (iBinder == null) {
            return null;
        }
        queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.ads.internal.client.IMuteThisAdReason");
        return queryLocalInterface instanceof MuteReason ?
                (MuteReason) queryLocalInterface :
                new MuteReasonProxy(iBinder);
    }
}
