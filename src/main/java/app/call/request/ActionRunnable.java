package app.call.request;

import android.app.Activity;
import android.widget.ImageView;

import app.call.AvatarLoader;

/**
 * Runs on the UI thread after the own avatar was downloaded: loads it into the view again, now
 * from the file.
 */
public final class ActionRunnable implements Runnable {
    public final AvatarLoader owner;
    public final Activity activity;
    public final ImageView view;
    public final boolean round;

    public ActionRunnable(AvatarLoader owner, Activity activity, ImageView view, boolean round) {
        this.owner = owner;
        this.activity = activity;
        this.view = view;
        this.round = round;
    }

    @Override
    public final void run() {
        owner.loadAvatar(activity, view, round);
    }
}
