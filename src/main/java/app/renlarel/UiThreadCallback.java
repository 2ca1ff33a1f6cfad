/*
 * UpdateListener that ignores its status and data and posts a SuccessToastRunnable to the
 * activity's UI thread, so it can be called from any thread.
 */
package app.renlarel;

import android.app.Activity;

import app.call.ui.UpdateListener;

public final class UiThreadCallback implements UpdateListener {
    public final Activity activity;

    public UiThreadCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onUpdate(int status, Object data) {
        Activity activity = this.activity;
        activity.runOnUiThread(new SuccessToastRunnable(activity));
    }
}
