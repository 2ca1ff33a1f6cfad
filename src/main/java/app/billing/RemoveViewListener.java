/*
 * Removes an animated ImageView from its parent once its animation ends. The other two callbacks
 * do nothing.
 */
package app.billing;

import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;

final class RemoveViewListener implements Animation.AnimationListener {

    final ViewGroup parent;
    final ImageView v;

    RemoveViewListener(final ViewGroup parent, final ImageView view) {
        super();
        this.parent = parent;
        this.v = view;
    }
    @Override
    public final void onAnimationEnd(final Animation animation) {
        // Posting defers the removal to a later pass of the parent's message loop instead of
        // running it inside the animation callback, using DispatchRunnable kind 0.
        parent.post(new DispatchRunnable(parent, 0, v));
    }
    @Override
    public final void onAnimationRepeat(final Animation animation) {
    }
    @Override
    public final void onAnimationStart(final Animation animation) {
    }
}
