/*
 * Turns each activity lifecycle callback into a task queued on the shared manager, so the service
 * calls happen off the callback. Six callbacks only enqueue and return at once; saving instance
 * state instead blocks the caller briefly so the service's reply can be merged into the outgoing
 * state.
 */
package app.measurement.internal;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

final class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {
    final AppMeasurementManager manager;

    ActivityLifecycleListener(AppMeasurementManager appMeasurementManager) {
        this.manager = appMeasurementManager;
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityCreated(Activity activity, Bundle bundle) {
        AppMeasurementManager.enqueue(this.manager, new ActivityCreatedTask(this, bundle, activity));
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityDestroyed(Activity activity) {
        AppMeasurementManager.enqueue(this.manager, new ActivityDestroyedTask(this, activity));
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityPaused(Activity activity) {
        AppMeasurementManager.enqueue(this.manager, new ActivityPausedTask(this, activity));
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityResumed(Activity activity) {
        AppMeasurementManager.enqueue(this.manager, new ActivityResumedTask(this, activity));
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        // The future is handed to the task, and the service fills it in; this thread then waits on
        // it for up to 50 milliseconds.
        BundleFuture bundleFuture = new BundleFuture();
        AppMeasurementManager.enqueue(this.manager, new ActivitySaveStateTask(this, activity, bundleFuture));
        Bundle savedState = bundleFuture.waitForBundle(50L);
        // On timeout, interruption or a null reply nothing is added, and the activity's state is
        // saved without measurement keys; keys from the reply overwrite same-named keys already in
        // the bundle.
        if (savedState != null) {
            bundle.putAll(savedState);
        }
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityStarted(Activity activity) {
        AppMeasurementManager.enqueue(this.manager, new ActivityStartedTask(this, activity));
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityStopped(Activity activity) {
        AppMeasurementManager.enqueue(this.manager, new ActivityStoppedTask(this, activity));
    }
}
