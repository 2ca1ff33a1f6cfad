package check;

import android.app.Activity;

public final class ActivityCheck {

    /**
     * True when the activity is already going away, so nothing more should be shown on it.
     */
    public static boolean shouldFinish(final Activity activity) {
        return activity.isFinishing() || activity.isDestroyed();
    }
}
