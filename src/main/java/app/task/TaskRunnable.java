package app.task;

import android.content.Context;

import app.api.request.OthersProfileRequest;
import app.call.ui.UpdateListener;

/**
 * Kind 1 fetches another user's profile on the calling thread.
 */
public final class TaskRunnable implements Runnable {
    public final Context context;
    public final String userId;
    public final UpdateListener listener;
    public final int kind;

    public TaskRunnable(final Context context, final String userId, final UpdateListener listener, final int kind) {
        this.context = context;
        this.userId = userId;
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 1) {
            OthersProfileRequest.fetchOthersProfile(context, userId, listener);
        }
    }
}
