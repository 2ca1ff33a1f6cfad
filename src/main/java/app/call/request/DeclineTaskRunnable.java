package app.call.request;

import android.util.Log;

import app.call.ui.CallController;
import live.aha.activity.MatchFlipActivity;

/**
 * Runs on the UI thread for status codes 2 to 6: logs why, then stops the current call, whose
 * teardown ends the room and moves on to the next match.
 */
public final class DeclineTaskRunnable implements Runnable {
    private final MatchFlipActivity activity;
    private final int statusCode;
    private final String status;

    public DeclineTaskRunnable(MatchFlipActivity activity, int statusCode, String status) {
        this.activity = activity;
        this.statusCode = statusCode;
        this.status = status;
    }

    @Override
    public final void run() {
        Log.i("MatchFlip", statusCode + ": " + status);
        final CallController controller = activity.getCallController();
        if (controller != null) {
            controller.stop();
        }
    }
}
