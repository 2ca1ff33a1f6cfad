/*
 * Wraps one ZanUserRequest for an activity and a user id; run executes it on whatever thread runs
 * the task.
 */
package app.api.request;

import android.app.Activity;

/**
 * Sends the zan of ZanUserRequest.send off the calling thread.
 */
final class ZanUserTask implements Runnable {
    final Activity activity;
    final String userId;

    ZanUserTask(final Activity activity, final String userId) {
        this.activity = activity;
        this.userId = userId;
    }

    @Override
    public final void run() {
        // Any exception is printed and dropped, so a failed send ends the task quietly and reports
        // nothing.
        try {
            new ZanUserRequest(activity, false, userId).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
