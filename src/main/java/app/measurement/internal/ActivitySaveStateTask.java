/*
 * Queued work that asks the measurement service for the activity's state to save, passing a future
 * that the service answers through. The listener that enqueued it waits on that same future for up
 * to 50 milliseconds, so if this task runs late or fails, the save goes ahead without its data.
 */
package app.measurement.internal;

import android.app.Activity;
import android.os.RemoteException;

import common.Preconditions;
import com.google.android.gms.dynamic.ObjectWrapper;

final class ActivitySaveStateTask extends ServiceTask {
    final ActivityLifecycleListener listener;
    final BundleFuture bundleFuture;
    final Activity activity;

    ActivitySaveStateTask(ActivityLifecycleListener activityLifecycleListener, Activity activity, BundleFuture bundleFuture) {
        super(activityLifecycleListener.manager, true);
        this.listener = activityLifecycleListener;
        this.activity = activity;
        this.bundleFuture = bundleFuture;
    }

    @Override // app.measurement.internal.ServiceTask
    final void execute() throws RemoteException {
        AppMeasurementDynamiteService service = AppMeasurementManager.getService(this.listener.manager);
        Preconditions.checkNotNull(service);
        service.saveActivityState(ObjectWrapper.wrap(this.activity), this.bundleFuture, this.elapsedRealtime);
    }
}
