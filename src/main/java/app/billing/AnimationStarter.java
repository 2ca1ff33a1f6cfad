/*
 * Because it creates and attaches a view, it has to run on the UI thread. The animation plays only
 * if the container is a RelativeLayout or a FrameLayout; any other container returns early with
 * nothing added. The end of the animation set is handled by a RemoveViewListener, which is given
 * the container and the new view.
 */
package app.billing;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/* Adds a centered image view to the container and plays the animation in it. */
public final class AnimationStarter implements Runnable {
    public final Activity activity;
    public final ViewGroup container;
    public final AnimationSet animationSet;
    public final AnimationDrawable animation;

    public AnimationStarter(
            Activity activity,
            ViewGroup container,
            AnimationSet animationSet,
            AnimationDrawable bitmap) {
        super();
        this.activity = activity;
        this.container = container;
        this.animationSet = animationSet;
        this.animation = bitmap;
    }

    @Override
    public void run() {
        final Activity activity = this.activity;
        final ViewGroup container = this.container;
        final AnimationSet animationSet = this.animationSet;
        final AnimationDrawable animation = this.animation;
        try {
            final ImageView view = new ImageView(activity);
            if (container instanceof RelativeLayout) {
                // Both layouts get a square of dpToPx(activity, 256) pixels on each side, centered
                // in the parent; only the way the centering is expressed differs.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AppUtil.dpToPx(activity, 256), AppUtil.dpToPx(activity, 256));
                params.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
                container.addView(view, params);
            } else if (container instanceof FrameLayout) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        AppUtil.dpToPx(activity, 256),
                        AppUtil.dpToPx(activity, 256));
                params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                container.addView(view, params);
            } else {
                // No view has been added on this path, so there is nothing to clean up later.
                return;
            }

            ShareTask.AnimHolder h = new ShareTask.AnimHolder(animationSet, animation, view);
            ShareTask.AnimHolder.getAnimSet(h).setAnimationListener(new RemoveViewListener(container, view));
            ShareTask.AnimHolder.start2(h);
        } catch (Exception e) {
            // Failures are only printed; a view that was already added stays in the container.
            e.printStackTrace();
        }
    }
}
