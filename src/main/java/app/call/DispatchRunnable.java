/*
 * Packages a helper and a selector into one Runnable, so callers can queue either of two helper
 * actions.
 */
package app.call;

/**
 * kind 0 posts one task to each renderer's queue. Any other kind calls checkReportVisible directly.
 */
public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final live.aha.activity.VideoChatViewHelper target;

    public DispatchRunnable(live.aha.activity.VideoChatViewHelper videoChatViewHelper, int n) {
        super();
        this.kind = n;
        this.target = videoChatViewHelper;
    }

    public final void run() {
        switch (kind) {
            default: {
                live.aha.activity.VideoChatViewHelper.checkReportVisible(this.target);
                break;
            }
            case 0: {
                // Both tasks are queued on their own renderer view instead of running inside this
                // call, so neither runs before run() returns.
                this.target.localRenderer.post(new live.aha.activity.ActivityRunTask(2, this.target));
                this.target.remoteRenderer.post(new live.aha.activity.ViewRefreshTask(1, this.target));
            }
        }
    }
}
