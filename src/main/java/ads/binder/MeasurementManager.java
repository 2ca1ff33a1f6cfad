package ads.binder;

import android.os.IInterface;
import android.os.RemoteException;

import m6.b_2;

/**
 * Registers an analytics adapter with the manager, together with a wrapper object.
 */
public interface MeasurementManager extends IInterface {
    void registerMeasurement(b_2 objectWrapper, AnalyticsServiceAdapter analyticsServiceAdapter)
            throws RemoteException;
}
