/*
 * Holds an Activity and starts sharing work on a background thread. shareAsync hands its
 * arguments, plus this instance, to an AnimationRunnable. AnimHolder groups a view with the frame
 * drawable and animation set to play on it, and its static helpers start playback and expose the
 * set.
 */
package app.billing;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.animation.AnimationSet;

import app.call.ui.UpdateListener;

public final class ShareTask {
    private final Activity activity;

    public ShareTask(Activity activity) {
        this.activity = activity;
        final NotificationManager notificationManager = (NotificationManager) activity
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public final void shareAsync(final String name, final View view, Activity activity, final String packageName, boolean continuously, final UpdateListener callback) {
        // Each call starts a fresh thread, and nothing here waits for or cancels it.
        new Thread(new AnimationRunnable(this, packageName, name, callback, activity, view, continuously))
                .start();
    }

    static final class AnimHolder {
        private final AnimationSet animSet;
        private final AnimationDrawable drawable;
        private final View animView;

        AnimHolder(final AnimationSet animSet, final AnimationDrawable drawable, final View animView) {
            super();
            this.animSet = animSet;
            this.drawable = drawable;
            this.animView = animView;
            // The drawable becomes the view's background as soon as the holder is built, before
            // any animation starts.
            this.animView.setBackgroundDrawable(this.drawable);
        }

        /**
         * The frame animation starts first, then the view animation set is applied to the same
         * view.
         */
        static void start2(final AnimHolder animHolder) {
            animHolder.drawable.start();
            animHolder.animView.startAnimation(animHolder.animSet);
        }

        static AnimationSet getAnimSet(final AnimHolder animHolder) {
            return animHolder.animSet;
        }
    }
    /**
     * Package-level accessor to the private activity field.
     */
    static Activity getActivity(ShareTask shareTask) {
        return shareTask.activity;
    }
}
