package ads.binder;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import m6.b_2;

public final class MeasurementManagerProxy extends ParcelableStub implements MeasurementManager {
    MeasurementManagerProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.measurement.IMeasurementManager");
    }

    @Override
    public final void registerMeasurement(b_2 objectWrapper, AnalyticsServiceAdapter analyticsServiceAdapter) throws RemoteException {
        Parcel data = obtainData();
        ParcelUtils.writeStrongInterface(data, objectWrapper);
        ParcelUtils.writeStrongInterface(data, analyticsServiceAdapter);
        // Code 2 selects registerMeasurement, and the receiver reads the wrapper before the
        // adapter.
        transactNoResult(data, 2);
    }
}
