/*
 * Queued work that sets one user property on the measurement service, with the value passed as a
 * wrapped object and the flag always true. Unlike the activity tasks, it sends the wall-clock time
 * captured when the task was built, not the monotonic one.
 */
package app.measurement.internal;

import android.os.RemoteException;

import common.Preconditions;
import com.google.android.gms.dynamic.ObjectWrapper;

final class SetUserPropertyTask extends ServiceTask {
    final AppMeasurementManager manager;
    final String origin;
    final String name;
    final Object value;
    final boolean enabled;

    SetUserPropertyTask(AppMeasurementManager appMeasurementManager, String str, String str2, Object obj) {
        super(appMeasurementManager, true);
        this.manager = appMeasurementManager;
        this.origin = str;
        this.name = str2;
        this.value = obj;
        this.enabled = true;
    }

    @Override // app.measurement.internal.ServiceTask
    final void execute() throws RemoteException {
        AppMeasurementDynamiteService service = AppMeasurementManager.getService(this.manager);
        Preconditions.checkNotNull(service);
        service.setUserProperty(this.origin, this.name, ObjectWrapper.wrap(this.value), this.enabled, this.timestamp);
    }
}
