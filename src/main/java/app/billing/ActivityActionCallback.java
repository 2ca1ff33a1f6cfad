package app.billing;

import android.app.Activity;
import android.util.Log;

import app.call.ui.PendingTask;

import com.velbetro.sayhi.IMWrapper;

public final class ActivityActionCallback implements PendingTask {
    public final Activity activity;
    public final int requestCode;
    public final String key;

    public ActivityActionCallback(Activity activity, int requestCode, String key) {
        super();
        this.activity = activity;
        this.key = key;
        this.requestCode = requestCode;
    }

    /**
     * Looks up the buddy for key and lets ResultCallback open the profile under requestCode;
     * exceptions are caught here, so run never throws.
     */
    @Override
    public void run() {
        Activity activity = this.activity;
        String key = this.key;
        int requestCode = this.requestCode;
        try {
            IMWrapper.getInstance().fetchBuddyInfo(activity, key, new ResultCallback(activity, requestCode));

        } catch (Exception e) {
            Log.w("ActivityActionCallback", "fetchBuddyInfo failed for requestCode " + requestCode, e);
        }
    }
}
