/*
 * Sends registerMeasurement over a binder by writing both arguments as interfaces in declaration
 * order and transacting with no reply read.
 */
package ads.binder;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public final class MeasurementManagerProxy extends RemoteProxy implements MeasurementManager {
    MeasurementManagerProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.measurement.IMeasurementManager");
    }

    @Override
    public final void registerMeasurement(IObjectWrapper objectWrapper, AnalyticsServiceAdapter analyticsServiceAdapter) throws RemoteException {
        Parcel data = createData();
        // The wrapper is written before the adapter; the receiving side must read them in this
        // order under code 2.
        ParcelUtils.writeInterface(data, objectWrapper);
        ParcelUtils.writeInterface(data, analyticsServiceAdapter);
        transactNoResult(data, 2);
    }
}
