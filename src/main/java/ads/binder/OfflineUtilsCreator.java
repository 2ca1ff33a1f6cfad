package ads.binder;

import android.os.IInterface;
import android.os.RemoteException;

import m6.b_2;

/**
 * Builds an OfflineUtils from a wrapper and a callback, and may return null.
 */
public interface OfflineUtilsCreator extends IInterface {
    OfflineUtils createOfflineUtils(b_2 objectWrapper, OfflineCallback offlineCallback) throws RemoteException;
}
