/*
 * Queued work that tells the measurement service an activity was paused, stamped with the
 * monotonic time taken when the task was built on the callback thread rather than when it runs.
 */
package app.measurement.internal;

import android.app.Activity;
import android.os.RemoteException;

import common.Preconditions;
import com.google.android.gms.dynamic.ObjectWrapper;

final class ActivityPausedTask extends ServiceTask {
    final ActivityLifecycleListener listener;
    final Activity activity;

    ActivityPausedTask(ActivityLifecycleListener activityLifecycleListener, Activity activity) {
        super(activityLifecycleListener.manager, true);
        this.listener = activityLifecycleListener;
        this.activity = activity;
    }

    @Override // app.measurement.internal.ServiceTask
    final void execute() throws RemoteException {
        AppMeasurementDynamiteService service = AppMeasurementManager.getService(this.listener.manager);
        Preconditions.checkNotNull(service);
        // The activity crosses the binder only as an object wrapper.
        service.activityPaused(ObjectWrapper.wrap(this.activity), this.elapsedRealtime);
    }
}
