package live.brainbattle;

import android.app.Activity;

/**
 * Kind 2: the rank list arrived, so RankListActivity redraws its header and list.
 */
public final class UiTaskRunnable implements Runnable {

    public final int kind;
    public final RankListActivity activity;

    public UiTaskRunnable(int kind, Activity activity) {
        this.kind = kind;
        this.activity = (RankListActivity) activity;
    }

    @Override
    public final void run() {
        RankListActivity.refreshRankHeader(activity);
    }
}
