/*
 * Declares one binder call that passes a wrapped object together with an AnalyticsServiceAdapter
 * to the remote measurement side.
 */
package ads.binder;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface MeasurementManager extends IInterface {
    void registerMeasurement(IObjectWrapper objectWrapper, AnalyticsServiceAdapter analyticsServiceAdapter)
            throws RemoteException;
}
