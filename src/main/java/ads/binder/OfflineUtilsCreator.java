/*
 * Declares one binder call that builds an OfflineUtils from a wrapped object and an
 * OfflineCallback.
 */
package ads.binder;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface OfflineUtilsCreator extends IInterface {
    OfflineUtils createOfflineUtils(IObjectWrapper objectWrapper, OfflineCallback offlineCallback) throws RemoteException;
}
