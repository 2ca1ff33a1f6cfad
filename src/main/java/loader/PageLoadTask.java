package loader;

import live.aha.activity.MatchFlipActivity;

/**
 * Runs on its own thread when a CameraPagerAdapter is made (kind 7) and has the adapter's pages
 * refreshed on the UI thread.
 */
public final class PageLoadTask implements Runnable {

    private final int kind;
    private final Object target;

    public PageLoadTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        if (kind == 7) {
            MatchFlipActivity.CameraPagerAdapter.refreshPages((MatchFlipActivity.CameraPagerAdapter) target);
        }
    }
}
