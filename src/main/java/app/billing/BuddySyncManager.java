/*
 * Lets only one background contact sync run at a time. startSync checks the network and then the
 * session; if either check fails, it reports code 19235 or 103 to the listener and returns.
 * Otherwise it sets the running flag and hands a BuddySyncTask to ChatService.executor. The task
 * later uses the package-level static helpers to clear the flag and to run and drop the pending
 * task held in callback.
 */
package app.billing;

import android.content.Context;

import app.call.ui.PendingTask;
import app.call.ui.UpdateListener;
import com.velbetro.sayhi.ChatService;
import live.brainbattle.TrackingInstant;

public final class BuddySyncManager {

    private boolean running = false;
    private PendingTask callback;

    private BuddySyncManager() {
    }

    private static BuddySyncManager instance;

    public static BuddySyncManager getInstance() {
        if (instance == null) {
            instance = new BuddySyncManager();
        }
        return instance;
    }

    public final void startSync(final Context context,
                                final UpdateListener callback,
                                final boolean fullClone) {
        if (!AppUtil.isNetworkConnected(context)) {
            if (callback != null) {
                callback.onUpdate(19235, null);
            }
            return;
        }

        if (!TrackingInstant.hasSession()) {
            if (callback != null) {
                callback.onUpdate(103, null);
            }
            return;
        }
        // This check comes after the two failure reports, so an offline or session-less call still
        // gets a code while a sync is running. A call that reaches here while running is set
        // returns without notifying its listener.
        if (this.running) {
            return;
        }
        this.running = true;
        ChatService.executor.execute(new BuddySyncTask(this, context, fullClone, callback));
    }


    static PendingTask getCallback(BuddySyncManager manager) {
        return manager.callback;
    }

    static void clearCallback(BuddySyncManager manager) {
        manager.callback = null;
    }

    static void resetRunning(BuddySyncManager manager) {
        manager.running = false;
    }
}
