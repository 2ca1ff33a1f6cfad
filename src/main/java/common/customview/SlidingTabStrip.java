/*
 * Draws on its tab children: a full-width border along the bottom and a bar under the selected tab
 * whose edges and colour move toward the next tab by selectionOffset. SlidingTabLayout sets
 * position and offset through onViewPagerPageChanged, and each call triggers a redraw. The static
 * defaults are read in the constructor, so theme values must be set before a strip is created.
 */
package common.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The row of tab views inside SlidingTabLayout. It draws the bottom border and, under the selected
 * tab, the indicator, blending into the next tab while the pager is between pages. The DEFAULT_
 * colours are set by the theme.
 */
public class SlidingTabStrip extends LinearLayout {
    public static int DEFAULT_SELECTED_INDICATOR_COLOR = 0x5fffffff;
    public static int DEFAULT_BOTTOM_BORDER_COLOR;
    public static int DEFAULT_BKGROUND_COLOR;

    private final int bottomBorderThickness;
    private final int indicatorThickness;
    private final Paint bottomBorderPaint = new Paint();
    private final Paint indicatorPaint = new Paint();
    /**
     * Indexed by tab position modulo its length, so a single colour serves every tab.
     */
    private int[] indicatorColors = {DEFAULT_SELECTED_INDICATOR_COLOR};
    private int selectedPosition;
    private float selectionOffset;

    SlidingTabStrip(final Context context) {
        super(context);
        // LinearLayout skips onDraw by default; without this neither border nor indicator would
        // appear.
        setWillNotDraw(false);
        final float density = getResources().getDisplayMetrics().density;
        bottomBorderThickness = (int) (2 * density);
        indicatorThickness = (int) (3 * density);
        bottomBorderPaint.setColor(DEFAULT_BOTTOM_BORDER_COLOR);
        indicatorColors[0] = DEFAULT_SELECTED_INDICATOR_COLOR;
        setBackgroundColor(DEFAULT_BKGROUND_COLOR);
    }

    void setSelectedIndicatorColors(final int... colors) {
        // Needs at least one colour, since onDraw takes the index modulo the array's length.
        indicatorColors = colors;
        invalidate();
    }

    /**
     * Moves the indicator to the given tab at once.
     */
    public void onDragStateChange(final int position) {
        onViewPagerPageChanged(position, 0f);
    }

    void onViewPagerPageChanged(final int position, final float positionOffset) {
        selectedPosition = position;
        selectionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        final int height = getHeight();
        final int childCount = getChildCount();
        canvas.drawRect(0, height - bottomBorderThickness, getWidth(), height, bottomBorderPaint);
        // With no tabs, or a position past the last tab, only the border is drawn.
        if (childCount > 0 && selectedPosition < childCount) {
            final View selectedTitle = getChildAt(selectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            int color = indicatorColors[selectedPosition % indicatorColors.length];
            // The last tab has no next tab, so its bar never blends or moves.
            if (selectionOffset > 0f && selectedPosition < childCount - 1) {
                final int nextColor = indicatorColors[(selectedPosition + 1) % indicatorColors.length];
                if (color != nextColor) {
                    color = blendColors(nextColor, color, selectionOffset);
                }
                final View nextTitle = getChildAt(selectedPosition + 1);
                // At offset 0.25 from left 0 toward a next left of 200, the bar's left edge is at
                // 50.
                left = (int) (selectionOffset * nextTitle.getLeft() + (1f - selectionOffset) * left);
                right = (int) (selectionOffset * nextTitle.getRight() + (1f - selectionOffset) * right);
            }
            indicatorPaint.setColor(color);
            canvas.drawRect(left, height - indicatorThickness, right, height, indicatorPaint);
        }
    }

    /**
     * ratio weights color1 and 1 - ratio weights color2: red 255 and 0 at 0.25 give 63. Alpha is
     * dropped, as Color.rgb returns an opaque colour.
     */
    private static int blendColors(final int color1, final int color2, final float ratio) {
        final float inverse = 1f - ratio;
        return Color.rgb((int) (Color.red(color1) * ratio + Color.red(color2) * inverse),
                (int) (Color.green(color1) * ratio + Color.green(color2) * inverse),
                (int) (Color.blue(color1) * ratio + Color.blue(color2) * inverse));
    }
}
