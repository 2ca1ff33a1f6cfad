/*
 * Displays a gift bitmap as a temporary animated overlay. run adds a centred 150 dp square
 * ImageView to the holder layout, attaches a GiftAnimationListener and starts the animation set.
 * The listener later removes the view and fires the optional callback. Because it touches views,
 * it must run on the UI thread.
 */
package com.velbetro.sayhi.profile;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

public final class GiftShowRunnable implements Runnable {
    public final int backgroundColor;
    public final Activity context;
    public final Bitmap bitmap;
    public final FrameLayout layout;
    public final AnimationSet animation;
    public final ReceivedGiftsActivity.ImageLoadListener callback;

    @Override
    public final void run() {
        Activity context = this.context;
        Bitmap b = bitmap;
        FrameLayout giftHolder = layout;
        AnimationSet animationSet = animation;
        final int backgroundColor = this.backgroundColor;
        final ReceivedGiftsActivity.ImageLoadListener callback = this.callback;


        // 150 dp is converted to pixels using the display density, for example 450 px at density
        // 3.0, so the gift keeps the same physical size on each screen.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150.0F, context.getResources().getDisplayMetrics());
        ImageView imageView = new ImageView(context);
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(size, size);
        layoutParams.gravity = Gravity.CENTER;
        imageView.setImageBitmap(b);
        giftHolder.addView(imageView, layoutParams);
        // set listeners
        Animation.AnimationListener suicider = new GiftAnimationListener(backgroundColor, giftHolder, imageView, callback);
        // Setting a listener replaces any earlier listener on this AnimationSet, so one set should
        // not be shared between two gift views at once.
        animationSet.setAnimationListener(suicider);

        imageView.startAnimation(animationSet);
    }

    public GiftShowRunnable(int backgroundColor, Activity activity, Bitmap bitmap, AnimationSet anim, FrameLayout layout, ReceivedGiftsActivity.ImageLoadListener listener) {
        this.context = activity;
        this.bitmap = bitmap;
        this.layout = layout;
        this.animation = anim;
        this.backgroundColor = backgroundColor;
        this.callback = listener;
    }
}
