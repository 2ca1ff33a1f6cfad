/*
 * Blocks backward drags of a vertical pager once one-way mode is on. The y of each ACTION_DOWN is
 * kept, and later events of the gesture are compared with it. An event below that point returns
 * false before the parent pager sees it.
 */
package offsetscroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A VerticalViewPager that, once one-way is enabled, only pages forward: a drag back towards the
 * previous page is not handed on.
 */
public class VerticalViewPagerOneWay extends VerticalViewPager {

    private boolean oneWay;
    private float downY;

    public VerticalViewPagerOneWay(Context context) {
        super(context);
    }

    public VerticalViewPagerOneWay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void enableOneWay() {
        oneWay = true;
    }

    private boolean isBackward(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Both touch paths call this, so whichever sees ACTION_DOWN stores the start point.
            downY = ev.getY();
            return false;
        }
        // Before one-way is enabled nothing is blocked. Y grows downward, so a finger moving down
        // from its start counts as backward.
        return oneWay && ev.getY() > downY;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isBackward(ev)) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isBackward(ev)) {
            return false;
        }
        return super.onTouchEvent(ev);
    }
}
