/*
 * A FrameLayout whose child-management, visibility and touch methods all throw
 * NullPointerException, since throw null throws one. The constructor passes a null Context to
 * FrameLayout, and the subclass itself is final.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

@Deprecated
public final class StubFrameLayout extends FrameLayout {
    /**
     * Protected and the class is final, so only code in app.ui can call it.
     */
    protected StubFrameLayout() {
        super(null);
    }

    @Override
    public final void addView(View child, int index, ViewGroup.LayoutParams params) {
        throw null;
    }

    @Override
    public final void removeView(View child) {
        throw null;
    }

    @Override
    public final void removeAllViews() {
        throw null;
    }

    @Override
    public final void bringChildToFront(View child) {
        throw null;
    }

    @Override
    public final void onVisibilityChanged(View root, int visibility) {
        throw null;
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        throw null;
    }
}
