/*
 * Binder interface whose callback receives a list and may throw RemoteException.
 */
package ads.binder;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface ListCallback  extends IInterface {
    void onListReceived(List list) throws RemoteException;
}
