/*
 * Provides the binder-to-interface conversion for OfflineUtilsCreator and a base constructor for
 * local implementations.
 */
package ads.binder;

import android.os.IBinder;
import android.os.IInterface;

public abstract class OfflineUtilsCreatorStub extends RemoteStub implements OfflineUtilsCreator {
    public static OfflineUtilsCreator asInterface(IBinder iBinder) {
        // Null in gives null out; a same-process implementation is returned as is, and any other
        // binder gets a new proxy on each call.
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.ads.internal.offline.IOfflineUtilsCreator");
        if (queryLocalInterface instanceof OfflineUtilsCreator) {
            return (OfflineUtilsCreator) queryLocalInterface;
        }
        return new OfflineUtilsCreatorProxy(iBinder);
    }

    protected OfflineUtilsCreatorStub() {
        super(null);
    }
}
