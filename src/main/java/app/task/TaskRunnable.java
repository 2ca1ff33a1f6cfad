/*
 * Runs one of two jobs picked by kind: kind 1 calls OthersProfileRequest.fetchOthersProfile with
 * the stored context, user id and listener, and kind 0 runs the stored MainTask. Each public
 * constructor fills only the fields its job reads.
 */
package app.task;

import android.content.Context;

import app.api.request.OthersProfileRequest;
import app.call.ui.UpdateListener;
import app.main.MainTask;

/**
 * Kind 1 fetches another user's profile on the calling thread; kind 0 runs a MainTask.
 */
public final class TaskRunnable implements Runnable {
    public final Context context;
    public final String userId;
    public final UpdateListener listener;
    public final int kind;
    public final MainTask task;

    public TaskRunnable(final MainTask task) {
        // Context, user id and listener stay null; kind 0 only uses task.
        this(null, null, null, 0, task);
    }

    public TaskRunnable(final Context context, final String userId, final UpdateListener listener, final int kind) {
        this(context, userId, listener, kind, null);
    }

    private TaskRunnable(final Context context, final String userId, final UpdateListener listener, final int kind,
                         final MainTask task) {
        this.task = task;
        this.context = context;
        this.userId = userId;
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // Any kind other than 0 or 1 does nothing.
        if (kind == 1) {
            OthersProfileRequest.fetchOthersProfile(context, userId, listener);
        } else if (kind == 0) {
            task.run();
        }
    }
}
