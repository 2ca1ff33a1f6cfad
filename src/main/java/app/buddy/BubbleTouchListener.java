/*
 * Touch listener that forwards every event on its view to the fragment's static handleTouch.
 */
package app.buddy;

import android.view.MotionEvent;
import android.view.View;

import com.velbetro.sayhi.BubbleChatActivity;

/**
 * BubbleChatFragment-specific: delegates touches to the fragment.
 */
public final class BubbleTouchListener implements View.OnTouchListener {
    public final BubbleChatActivity.BubbleChatFragment activity;

    public BubbleTouchListener(BubbleChatActivity.BubbleChatFragment activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        BubbleChatActivity.BubbleChatFragment.handleTouch(this.activity, event);
        // Returning false leaves the event unconsumed, so the view's own touch handling still runs
        // after the fragment sees it.
        return false;
    }
}
