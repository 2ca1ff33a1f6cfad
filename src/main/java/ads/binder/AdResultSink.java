package ads.binder;

import android.os.RemoteException;

import aderrors.AdError;

/**
 * Takes the error a mediation load ended with.
 */
public interface AdResultSink {
    void accept(AdError error) throws RemoteException;
}
