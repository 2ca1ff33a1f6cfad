/*
 * Checks that a mostly horizontal rightward swipe closes SwipeActionBarActivity only when it
 * starts at the left edge. Both tests feed the same gesture through dispatchTouchEvent and differ
 * only in where it starts.
 */
package com.velbetro.sayhi;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwipeActionBarActivityTest {

    /**
     * Sends down, two moves and up in that order, 0, 20, 40 and 50 ms after a shared down time. y
     * drifts only from 300 to 304, so the gesture is almost purely horizontal.
     */
    private static void swipe(SwipeActionBarActivity activity, float fromX, float toX) {
        final long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 302, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, toX, 304, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, 304, 0));
    }

    @Test
    public void swipeFromTheLeftEdgeClosesTheScreen() {
        final SwipeActionBarActivity activity = Robolectric.buildActivity(SwipeActionBarActivity.class).setup().get();
        // Starts 5 px from the left edge and moves 395 px to the right.
        swipe(activity, 5, 400);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void swipeInTheMiddleKeepsTheScreen() {
        final SwipeActionBarActivity activity = Robolectric.buildActivity(SwipeActionBarActivity.class).setup().get();
        // Covers a similar 400 px distance as the edge swipe but starts at x = 200, so only the
        // starting point differs.
        swipe(activity, 200, 600);
        assertFalse(activity.isFinishing());
    }
}
