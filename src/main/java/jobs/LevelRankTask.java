/*
 * Runs a ranking load: for kind 1 LevelRankRequest loads the level ranking and reports to
 * callback. activity is stored but not read by run.
 */
package jobs;

import android.app.Activity;

import app.request.LevelRankRequest;
import com.velbetro.sayhi.UpdateResultCallback;

/**
 * Kind 1 loads the level ranking for RankListActivity on the calling thread.
 */
public final class LevelRankTask implements Runnable {
    public final Activity activity;
    public final int kind;
    public final UpdateResultCallback callback;

    public LevelRankTask(final Activity activity, final int kind, final UpdateResultCallback callback) {
        this.activity = activity;
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Any other kind does nothing and leaves callback uncalled.
        if (kind == 1) {
            LevelRankRequest.loadLevelRank(callback);
        }
    }
}
