/*
 * A binder interface with one remote method, which can throw RemoteException.
 */
package ads.client;

import android.os.IInterface;
import android.os.RemoteException;

public interface AdListener extends IInterface {
    void onAdLoadedCallback() throws RemoteException;
}
