package app.measurement.internal;

import android.app.Activity;
import android.os.RemoteException;

import common.Preconditions;
import com.google.android.gms.dynamic.ObjectWrapper;

/**
 * Reports that an activity was stopped, with the elapsedRealtime taken in the lifecycle callback
 * rather than when the queue runs the task.
 */
final class ActivityStoppedTask extends ServiceTask {
    final ActivityLifecycleListener listener;
    final Activity activity;

    ActivityStoppedTask(ActivityLifecycleListener activityLifecycleListener, Activity activity) {
        super(activityLifecycleListener.manager, true);
        this.listener = activityLifecycleListener;
        this.activity = activity;
    }

    @Override // app.measurement.internal.ServiceTask
    final void execute() throws RemoteException {
        AppMeasurementDynamiteService service = AppMeasurementManager.getService(this.listener.manager);
        Preconditions.checkNotNull(service);
        service.activityStopped(ObjectWrapper.wrap(this.activity), this.elapsedRealtime);
    }
}
