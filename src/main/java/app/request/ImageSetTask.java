/*
 * Holds an ImageView, an animated drawable and layout params as a Runnable. run applies the
 * drawable and the params to the view, then starts the animation.
 */
package app.request;

import android.view.ViewGroup;
import android.widget.ImageView;

import graphics.AnimatedDrawable;

public final class ImageSetTask implements Runnable {
    public final ImageView imageView;
    public final AnimatedDrawable drawable;
    public final ViewGroup.LayoutParams layoutParams;

    public ImageSetTask(ImageView imageView, AnimatedDrawable drawable, ViewGroup.LayoutParams layoutParams) {
        this.imageView = imageView;
        this.drawable = drawable;
        this.layoutParams = layoutParams;
    }

    @Override
    public final void run() {
        ImageView imageView = this.imageView;
        AnimatedDrawable drawable = this.drawable;
        ViewGroup.LayoutParams layoutParams = this.layoutParams;
        try {
            // The drawable is set on the view before start is called. Any exception is printed,
            // and the remaining steps are skipped.
            imageView.setImageDrawable(drawable);
            imageView.setLayoutParams(layoutParams);
            drawable.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
