// Stand-in for AndroidSlidingUpPanel's com.sothree.slidinguppanel.SlidingUpPanelLayout: holds the main
// content (first child) and a panel (second child) that shows only its top strip while collapsed and
// covers the layout while expanded. State changes are set from code (no drag), and listeners hear them.
package com.sothree.slidinguppanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SlidingUpPanelLayout extends FrameLayout {
    private static final int DEFAULT_PANEL_HEIGHT_DP = 68;

    public enum PanelState {
        EXPANDED, COLLAPSED, ANCHORED, HIDDEN, DRAGGING
    }

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelStateChanged(View panel, PanelState previousState, PanelState newState);
    }

    private final List<PanelSlideListener> panelSlideListeners = new ArrayList<>();
    private PanelState slideState = PanelState.COLLAPSED;
    private ScrollableViewHelper scrollableViewHelper = new ScrollableViewHelper();
    private View scrollableView;
    private int shadowHeight;
    private final int panelHeight;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        panelHeight = Math.round(DEFAULT_PANEL_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
    }

    public void addPanelSlideListener(PanelSlideListener listener) {
        synchronized (panelSlideListeners) {
            panelSlideListeners.add(listener);
        }
    }

    public void setScrollableViewHelper(ScrollableViewHelper helper) {
        scrollableViewHelper = helper;
    }

    public void setScrollableView(View scrollableView) {
        this.scrollableView = scrollableView;
    }

    /**
     * This stub only stores the height and draws no shadow, whereas the library draws its shadow
     * drawable of this height along the panel's edge.
     */
    public void setShadowHeight(int val) {
        shadowHeight = val;
        invalidate();
    }

    public PanelState getPanelState() {
        return slideState;
    }

    public void setPanelState(PanelState state) {
        // This stub silently ignores null and DRAGGING, whereas the library throws
        // IllegalArgumentException for either.
        if (state == null || state == PanelState.DRAGGING || state == slideState) {
            return;
        }
        final PanelState previous = slideState;
        slideState = state;
        final View panel = getChildCount() > 1 ? getChildAt(1) : null;
        final float offset = state == PanelState.EXPANDED ? 1f : state == PanelState.ANCHORED ? 0.5f : 0f;
        // In this stub the panel jumps to its new place at the next layout, whereas once laid out
        // the library slides it there smoothly.
        requestLayout();
        final List<PanelSlideListener> listeners;
        synchronized (panelSlideListeners) {
            listeners = new ArrayList<>(panelSlideListeners);
        }
        for (PanelSlideListener l : listeners) {
            l.onPanelSlide(panel, offset);
            l.onPanelStateChanged(panel, previous, state);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getChildCount() > 1) {
            final View panel = getChildAt(1);
            final int height = bottom - top;
            final int panelTop;
            if (slideState == PanelState.EXPANDED) {
                panelTop = 0;
            } else if (slideState == PanelState.ANCHORED) {
                panelTop = height / 2;
            } else if (slideState == PanelState.HIDDEN) {
                panelTop = height;
            } else {
                panelTop = height - panelHeight;
            }
            panel.layout(0, panelTop, right - left, panelTop + height);
        }
    }
}
