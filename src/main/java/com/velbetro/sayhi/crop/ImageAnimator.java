/*
 * Pans an ImageViewTouchBase horizontally by re-posting itself to the view until 300 ms have
 * passed since startTime; y and targetScale stay fixed, and delta acts as a per-millisecond rate.
 */
package com.velbetro.sayhi.crop;

import common.customview.ImageViewTouchBase;

final class ImageAnimator implements Runnable {

    final ImageViewTouchBase view;
    final float duration = 300;
    final long startTime;
    final float startValue;
    final float delta;

    final float y;
    final float targetScale;

    ImageAnimator(final ImageViewTouchBase view, final long startTime,
                  final float oldX, final float newX,
                  final float y, final float targetScale) {
        this.view = view;
        this.startTime = startTime;
        this.startValue = oldX;
        this.delta = newX;

        this.y = y;
        this.targetScale = targetScale;
    }

    @Override
    public final void run() {
        // Elapsed time is capped at duration, so the last frame lands on startValue + delta * 300;
        // e.g. startValue 10 and delta 0.5 give x 60 at 100 ms and 160 at the end.
        final float currentMs = Math.min( this.duration,
                System.currentTimeMillis() - this.startTime );
        final float newX = this.startValue + ( this.delta * currentMs );

        this.view.zoomToPoint( newX, this.y, this.targetScale );

        if ( currentMs < this.duration ) {
            this.view.post(this);
        }
    }
}
