/*
 * Runs one of four actions chosen by mode, casting its three untyped fields to the types that
 * action needs: a delayed view animation, a CrystalActivity image load,
 * MatchFlipActivity.startCall, or VideoChatViewHelper.showZanIfOwner. Callers must supply target,
 * dataA and dataB of the matching types, or the casts throw ClassCastException inside run.
 */
package app.buddy;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.velbetro.sayhi.chatroom.CrystalActivity;

import live.aha.activity.MatchFlipActivity;
import live.aha.activity.VideoChatViewHelper;

import app.chat.UserProfile;
import app.chat.Contact;

public final class ActionRunnable implements Runnable {
    public final Object target;
    public final Object dataA;
    public final Object dataB;
    public final int mode;

    public ActionRunnable(Object target, Object dataA, Object dataB, int mode) {
        this.mode = mode;
        this.target = target;
        this.dataA = dataA;
        this.dataB = dataB;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0 -> {
                final Activity a = (Activity) target;
                final View b = (View) dataA;
                final Animation c = (Animation) dataB;
                try {
                    // Sleeps 100 ms on the calling thread before posting the animation to the UI
                    // thread, so run it off the main thread; an interrupt skips the animation
                    // silently.
                    Thread.sleep(100);
                    a.runOnUiThread(() -> b.startAnimation(c));
                } catch (Exception ignore) {
                    // ignored
                }
            }
            case 1 -> {
                final Activity a = (Activity) target;
                final String b = (String) dataA;
                final ImageView c = (ImageView) dataB;
                try {
                    CrystalActivity.loadCrystalImage(a, false, b, c);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            case 2 -> MatchFlipActivity.startCall((MatchFlipActivity) target, (String) dataA, (UserProfile) dataB);

            // Any mode other than 0, 1 or 2 lands here, negative values included.
            default ->
                    VideoChatViewHelper.showZanIfOwner((VideoChatViewHelper) target, (String) dataA, (Contact) dataB);


        }
    }
}
