package ads.binder;

import android.os.IBinder;

/**
 * Sending side of the offline ad utilities.
 */
final class OfflineUtilsProxy extends RemoteProxy implements OfflineUtils {
    OfflineUtilsProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.offline.IOfflineUtils");
    }
}
