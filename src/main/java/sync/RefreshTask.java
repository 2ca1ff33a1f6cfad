package sync;

import app.buddy.BuddyStore;
import app.dialog.CallbackAdapter;
import app.renlarel.HpLoadTask;

import live.brainbattle.MainActivity;

/**
 * Refreshes the main screen's hearts: loads the HP time from the server in the background, and on
 * success the main screen redraws through its CallbackAdapter.
 */
public final class RefreshTask {
    public final MainActivity activity;

    public RefreshTask(final MainActivity activity) {
        this.activity = activity;
    }

    public final void refresh() {
        BuddyStore.executor.execute(new HpLoadTask(new CallbackAdapter(activity)));
    }
}
