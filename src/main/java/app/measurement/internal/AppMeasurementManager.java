package app.measurement.internal;

import android.util.Log;

import com.google.android.gms.common.util.Clock;
import com.google.android.gms.common.util.DefaultClock;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the calls to the measurement service one after another on its own thread. Once a call has
 * failed in a way that disables measurement, later calls are dropped.
 */
final class AppMeasurementManager {
    final Clock clock = DefaultClock.getInstance();
    private final ExecutorService queue = Executors.newSingleThreadExecutor();
    private final AppMeasurementDynamiteService service;
    private volatile boolean error;

    AppMeasurementManager(AppMeasurementDynamiteService service) {
        this.service = service;
    }

    static AppMeasurementDynamiteService getService(AppMeasurementManager manager) {
        return manager.service;
    }

    static void enqueue(AppMeasurementManager manager, ServiceTask task) {
        manager.queue.execute(task);
    }

    static boolean hasError(AppMeasurementManager manager) {
        return manager.error;
    }

    /**
     * Logs the failure when log is set; disable turns measurement off for the rest of the process.
     */
    static void reportException(AppMeasurementManager manager, Exception e, boolean disable, boolean log) {
        if (disable) {
            manager.error = true;
        }
        if (log) {
            Log.w("AM", "Error with the measurement service", e);
        }
    }
}
