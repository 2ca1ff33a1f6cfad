/*
 * Captures an activity, a frame, an animation set, an image-load listener and an index at
 * construction, then forwards each onUpdate response code and data together with them to the
 * static ReceivedGiftsActivity.loadImageIfReady. It makes no checks of its own, so all handling of
 * the response code is left to that method. The fields are final, so one instance always targets
 * the same frame and index.
 */
package profile;

import android.app.Activity;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;

import com.velbetro.sayhi.profile.ReceivedGiftsActivity;

import app.call.ui.UpdateListener;

/**
 * Delegates handling of the {@link #onUpdate(int, Object)} operation to
 * {@link ReceivedGiftsActivity#loadImageIfReady}
 */
public final class GiftUpdateListener implements UpdateListener {

    public final Activity activity;
    public final FrameLayout frame;
    public final AnimationSet animation;
    public final ReceivedGiftsActivity.ImageLoadListener listener;
    /**
     * Passed unchanged to loadImageIfReady along with the other captured values.
     */
    public final int index;

    public GiftUpdateListener(Activity activity, FrameLayout frame, AnimationSet animation, ReceivedGiftsActivity.ImageLoadListener listener, int index) {
        this.activity = activity;
        this.frame = frame;
        this.animation = animation;
        this.listener = listener;
        this.index = index;
    }

    @Override
    public void onUpdate(int responseCode, Object data) {
        ReceivedGiftsActivity.loadImageIfReady(this.activity, this.frame, this.animation, this.listener, this.index, responseCode, data);
    }


}
