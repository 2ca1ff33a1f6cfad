package live.brainbattle;

import app.call.AvatarLoader;

/**
 * Kind 1: the hearts were reloaded, so the main screen redraws its heart rating.
 */
public final class UiRunnable implements Runnable {

    public final int kind;
    public final MainActivity activity;

    public UiRunnable(int kind, MainActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        AvatarLoader.showHeartRating(activity, activity.heartsView);
    }
}
