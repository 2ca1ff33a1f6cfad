// Stand-in for the AppRTC demo's org.appspot.apprtc.UnhandledExceptionHandler: logs an uncaught exception
// and closes the activity that installed it.
package org.appspot.apprtc;

import android.app.Activity;
import android.util.Log;

public class UnhandledExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "AppRTCMobileActivity";
    private final Activity activity;

    public UnhandledExceptionHandler(final Activity activity) {
        this.activity = activity;
    }

    @Override
    public void uncaughtException(Thread unusedThread, final Throwable e) {
        activity.runOnUiThread(() -> {
            Log.e(TAG, "Fatal error", e);
            activity.finish();
        });
    }
}
