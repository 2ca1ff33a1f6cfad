/*
 * A binder interface that exposes one string reason, read across processes.
 */
package ads.client;

import android.os.IInterface;
import android.os.RemoteException;

public interface MuteReason extends IInterface {
    String getReason() throws RemoteException;
}
