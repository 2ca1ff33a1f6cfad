/*
 * Runnable that makes an AnimationDrawable loop and starts it. Any exception from the drawable is
 * printed and swallowed.
 */
package app.renlarel;

import android.graphics.drawable.AnimationDrawable;

// Implement Runnable
public final class StartAnimationRunnable implements Runnable {
    public final AnimationDrawable drawable;

    public StartAnimationRunnable(AnimationDrawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public void run() {
        try {
            this.drawable.setOneShot(false);
            this.drawable.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
