/*
 * Waits 100 ms on the thread that runs it, then makes the view visible and starts the animation on
 * the activity's UI thread. Run it on a background thread, because on the UI thread the sleep
 * would block it.
 */
package app.buddy;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;

final class DelayedAnimationTask implements Runnable {
    final Activity activity;
    final View view;
    final Animation animation;

    DelayedAnimationTask(Activity activity, View view, Animation animation) {
        this.activity = activity;
        this.view = view;
        this.animation = animation;
    }

    @Override
    public void run() {
        try {
            // An interrupt during the sleep skips the posting entirely.
            Thread.sleep(100);
            activity.runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Visibility is set before the animation starts so the view shows
                                // while it animates; any error here is ignored.
                                view.setVisibility(View.VISIBLE);
                                view.startAnimation(animation);
                            } catch (Exception ignore) {
                                // ignored
                            }
                        }
                    }
            );
        } catch (Exception ignore) {
            // ignored
        }
    }
}
