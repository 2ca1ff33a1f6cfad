/*
 * Removes a zan of the given type for one user by executing RemZanRequest on whatever thread runs
 * this Runnable.
 */
package app.api.request;

import android.app.Activity;

import app.call.ui.UpdateListener;
import live.aha.activity.LikesActivity;

public final class ZanTask implements Runnable {
    public final Activity activity;
    public final int zanType;
    public final String userId;
    public final UpdateListener callback;

    @Override
    public final void run() {
        final Activity activity = this.activity;
        final int zanType = this.zanType;
        final String userId = this.userId;
        final UpdateListener callback = this.callback;
        try {
            final int statusCode = new RemZanRequest(activity, userId, zanType).execute();
            // The only constructor sets callback to null, so the status is never reported when
            // built that way. Exceptions from the request are printed only.
            if (callback != null) {
                callback.onUpdate(statusCode, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ZanTask(int zanType, LikesActivity activity, String userId) {
        this.activity = activity;
        this.zanType = zanType;
        this.userId = userId;
        this.callback = null;
    }
}
