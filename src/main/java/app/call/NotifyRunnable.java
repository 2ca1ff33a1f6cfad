/*
 * Runs the helper's onMatched when executed; the long constructor argument is not stored, so run
 * never depends on it.
 */
package app.call;

/**
 * Calls onMatched on the given helper when executed.
 */
public final class NotifyRunnable implements Runnable {
    public final live.aha.activity.VideoChatViewHelper target;

    public NotifyRunnable(live.aha.activity.VideoChatViewHelper videoChatViewHelper, long l) {
        super();
        this.target = videoChatViewHelper;
    }

    public final void run() {
        live.aha.activity.VideoChatViewHelper.onMatched(this.target);
    }
}
