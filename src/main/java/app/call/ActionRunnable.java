/*
 * Bundles a helper reference with a selector so a single Runnable class can be queued to run
 * either of two static helper actions later.
 */
package app.call;

/**
 * kind 0 runs hideCallViews on the helper, and every other value runs clearRemoteVideo.
 */
public final class ActionRunnable implements Runnable {
    public final int kind;
    public final live.aha.activity.VideoChatViewHelper target;

    public ActionRunnable(live.aha.activity.VideoChatViewHelper videoChatViewHelper, int n) {
        super();
        this.kind = n;
        this.target = videoChatViewHelper;
    }

    public final void run() {
        // Case 0 is the last case, so its missing break lets nothing fall through.
        switch (kind) {
            default: {
                live.aha.activity.VideoChatViewHelper.clearRemoteVideo(this.target);
                break;
            }
            case 0: {
                live.aha.activity.VideoChatViewHelper.hideCallViews(this.target);
            }
        }
    }
}
