/*
 * Touch handler that lets a vertical drag scroll a parent view, but only for gestures that start
 * inside a child frame. A down event inside the frame records the starting Y; each move scrolls
 * the parent by the finger's travel, held within a range set by the frame and parent heights.
 */
package live.aha.activity;

import android.view.MotionEvent;
import android.view.View;

final class ScrollTouchListener implements View.OnTouchListener {
    final View parent;
    final View frame;
    /**
     * Y of the previous event in the parent's coordinates; set on down and updated on every move.
     */
    float lastY;
    /**
     * Reused buffers for getLocationOnScreen, so down events allocate no arrays.
     */
    final int[] viewLocation;
    final int[] parentLocation;

    ScrollTouchListener(View parent, View frame) {
        this.parent = parent;
        this.frame = frame;
        this.viewLocation = new int[2];
        this.parentLocation = new int[2];
    }



    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            default:
                break;
            case MotionEvent.ACTION_DOWN: {
                // only start dragging when the touch lands inside the frame
                boolean inside = false;
                if (frame != null) {
                    frame.getLocationOnScreen(viewLocation);
                    parent.getLocationOnScreen(parentLocation);
                    // Event coordinates are relative to the parent, so adding the parent's screen
                    // origin puts them in the same screen space as the frame's location.
                    final int screenX = parentLocation[0] + (int) event.getX();
                    final int screenY = parentLocation[1] + (int) event.getY();
                    inside = screenX >= viewLocation[0] && screenX < frame.getWidth() + viewLocation[0]
                            && screenY >= viewLocation[1] && screenY < frame.getHeight() + viewLocation[1];
                }
                if (inside) {
                    lastY = event.getY();
                } else {
                    // Returning false leaves a down outside the frame to the view's own handling
                    // instead of starting a drag.
                    return false;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE:
                final float currentY = event.getY();
                // Moving the finger up gives a positive delta, e.g. lastY 300 to currentY 280
                // gives 20, which scrolls the content up by 20 pixels.
                final float deltaY = lastY - currentY;
                lastY = currentY;
                View v1 = parent;
                float targetScrollY = ((float) v1.getScrollY() + deltaY);
                // Scroll Y is held between frame height minus parent height and 0: with a 400
                // frame in a 1000 parent the range is -600 to 0, and a target outside it snaps to
                // the nearer bound instead of moving by delta.
                if (targetScrollY < frame.getHeight() - v1.getHeight()) {
                    parent.scrollTo(0, frame.getHeight() - v1.getHeight());
                    break;
                }

                if (targetScrollY > (float) 0) {
                    parent.scrollTo(0, 0);
                    break;
                }
                v1.scrollBy(0, (int) deltaY);
                break;
        }

        return true;
    }
}
