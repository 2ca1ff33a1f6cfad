// Stand-in for AndroidSlidingUpPanel's com.sothree.slidinguppanel.ScrollableViewHelper: tells how far the
// panel's scrollable view is scrolled (0 = at its top when sliding up, at its bottom otherwise).
package com.sothree.slidinguppanel;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ScrollView;

public class ScrollableViewHelper {

    public int getScrollableViewScrollPosition(View scrollableView, boolean isSlidingUp) {
        if (scrollableView == null) {
            return 0;
        }
        if (scrollableView instanceof ScrollView) {
            if (isSlidingUp) {
                return scrollableView.getScrollY();
            }
            ScrollView sv = (ScrollView) scrollableView;
            View child = sv.getChildAt(0);
            return child == null ? 0 : child.getBottom() - (sv.getHeight() + sv.getScrollY());
        }
        if (scrollableView instanceof AbsListView && ((AbsListView) scrollableView).getChildCount() > 0) {
            AbsListView lv = (AbsListView) scrollableView;
            if (isSlidingUp) {
                View first = lv.getChildAt(0);
                return lv.getFirstVisiblePosition() * first.getHeight() - first.getTop();
            }
            View last = lv.getChildAt(lv.getChildCount() - 1);
            return (lv.getCount() - lv.getLastVisiblePosition() - 1) * last.getHeight() + last.getBottom() - lv.getBottom();
        }
        // In this stub a RecyclerView falls through to 0, whereas the library's helper also
        // measures a RecyclerView's scroll offset.
        return 0;
    }
}
