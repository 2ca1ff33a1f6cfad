/*
 * Base for work queued on the measurement manager. It captures wall-clock and monotonic times when
 * it is built. When run, it skips the work while the manager reports an error; otherwise it calls
 * execute and reports any exception.
 */
package app.measurement.internal;

import android.os.RemoteException;
import android.os.SystemClock;

abstract class ServiceTask implements Runnable {
    final AppMeasurementManager owner;
    final long timestamp;
    final long elapsedRealtime;
    final boolean reportErrors;

    ServiceTask(AppMeasurementManager appMeasurementManager, boolean z) {
        this.owner = appMeasurementManager;
        appMeasurementManager.clock.getClass();
        this.timestamp = System.currentTimeMillis();
        appMeasurementManager.clock.getClass();
        this.elapsedRealtime = SystemClock.elapsedRealtime();
        this.reportErrors = z;
    }

    abstract void execute() throws RemoteException;

    @Override // java.lang.Runnable
    public final void run() {
        if (AppMeasurementManager.hasError(this.owner)) {
            // onFinish runs on the skip and failure paths; a successful execute does not call it.
            onFinish();
            return;
        }
        try {
            execute();
        } catch (Exception e) {
            AppMeasurementManager.reportException(this.owner, e, false, this.reportErrors);
            onFinish();
        }
    }

    protected void onFinish() {
    }
}
