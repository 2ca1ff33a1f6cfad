/*
 * Reports to the sliding-up panel library how far its scrollable view has scrolled. A RecyclerView
 * with a LinearLayoutManager is answered from its visible item positions; any other ViewGroup has
 * its first direct RecyclerView child substituted and goes to the library's default. Every case
 * not answered here, including a RecyclerView with no children or with another layout manager,
 * falls through to super.
 */
package app.call;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sothree.slidinguppanel.ScrollableViewHelper;

final class ScrollingPanelHelper extends ScrollableViewHelper {

    @Override
    public final int getScrollableViewScrollPosition(View target, boolean direction) {
        if (target instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) target;
            if (recyclerView.getChildCount() > 0) {
                // With children present but no adapter, 0 is returned and the item count below is
                // never read.
                if (recyclerView.getAdapter() == null) {
                    return 0;
                }

                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (direction) {
                    if (layoutManager instanceof LinearLayoutManager) {
                        // For direction true, the position comes from findFirstVisibleItemPosition(). A result of -1 is
                        // reported as 1 so that it never reads as 0.
                        int firstPos = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                        if (firstPos == -1) {
                            return 1;
                        }

                        return firstPos;
                    }
                } else if (layoutManager instanceof LinearLayoutManager) {
                    // For direction false, -1 is also reported as 1 so it never reads as 0.
                    int lastPos = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                    if (lastPos == -1) {
                        return 1;
                    }

                    // Counts the items past findLastVisibleItemPosition(). With 20 items and a last position of 17, this gives 20 - 17
                    // - 1 = 2.
                    return recyclerView.getAdapter().getItemCount() - lastPos - 1;
                }
            }
        } else if (target instanceof ViewGroup) {
            // Use the first RecyclerView child as the scrollable view
            ViewGroup group = (ViewGroup) target;
            // Only direct children are searched; when none is a RecyclerView the group itself goes
            // to super. A substituted RecyclerView also goes to super, not through the
            // LinearLayoutManager logic above.
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child instanceof RecyclerView) {
                    target = child;
                    break;
                }

            }
        }

        return super.getScrollableViewScrollPosition(target, direction);
    }
}
