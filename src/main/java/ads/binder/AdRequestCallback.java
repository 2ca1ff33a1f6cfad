package ads.binder;

import android.os.RemoteException;

import aderrors.AdError;

/**
 * Reports a failed mediation load: its cause, its code and message, and its code alone.
 */
public interface AdRequestCallback {
    void reportCause(AdError cause) throws RemoteException;

    void reportFailure(int code, String message) throws RemoteException;

    void reportCode(int code) throws RemoteException;
}
