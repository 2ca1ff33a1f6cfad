/*
 * Queued work that reports an activity's creation to the measurement service, forwarding at most
 * one entry of the activity's saved state. It is built on the lifecycle callback thread, so its
 * time is taken then. It runs later from the manager's queue, where it fetches the current service
 * and sends the wrapped activity, the filtered bundle and that time.
 */
package app.measurement.internal;

import android.app.Activity;
import android.os.Bundle;
import android.os.RemoteException;

import common.Preconditions;
import com.google.android.gms.dynamic.ObjectWrapper;

final class ActivityCreatedTask extends ServiceTask {
    final ActivityLifecycleListener listener;
    final Bundle savedState;
    final Activity activity;

    ActivityCreatedTask(ActivityLifecycleListener activityLifecycleListener, Bundle bundle, Activity activity) {
        super(activityLifecycleListener.manager, true);
        this.listener = activityLifecycleListener;
        this.savedState = bundle;
        this.activity = activity;
    }

    @Override // app.measurement.internal.ServiceTask
    final void execute() throws RemoteException {
        Bundle screenBundle;
        Bundle bundle = this.savedState;
        // A null saved state stays null; otherwise a fresh Bundle is sent, which is empty if the
        // screen entry is missing or is not itself a Bundle.
        if (bundle != null) {
            screenBundle = new Bundle();
            if (bundle.containsKey("com.google.app_measurement.screen_service")) {
                Object obj = bundle.get("com.google.app_measurement.screen_service");
                if (obj instanceof Bundle) {
                    screenBundle.putBundle("com.google.app_measurement.screen_service", (Bundle) obj);
                }
            }
        } else {
            screenBundle = null;
        }
        AppMeasurementDynamiteService service = AppMeasurementManager.getService(this.listener.manager);
        Preconditions.checkNotNull(service);
        service.activityCreated(ObjectWrapper.wrap(this.activity), screenBundle, this.elapsedRealtime);
    }
}
