/*
 * Draws a horizontal row of page-indicator dots. The selected dot is larger and darker than the
 * rest. setPager, or setPagerCompat for right-to-left layouts, splits a scroll position into a
 * whole page index and a fractional offset, then requests a redraw. onDraw draws each dot on its
 * own unless the offset is non-zero. In that case the current dot and the next one are drawn as
 * two growing and shrinking circles joined by a curved waist. The paint, path and tangent points
 * are shared, so each draw call first resets the alpha or path it uses.
 */
package common.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.core.view.ViewCompat;

//PagerIndicatorWaterView
public class PagerIndicatorWaterView extends View {

    ////constants
    private static final int INDICATOR_COLOR = 0xff000000;
    /**
     * Alpha values out of 255: the selected dot uses 168 and unselected dots use 99, and the
     * moving couple fades between them.
     */
    private static final int MAX_ALPHA = 168;
    private static final int MIN_ALPHA = 99;
    /**
     * Sizes in dip. The constructor converts them once to pixels for the current screen density.
     */
    private static final int SELECTED_RADIUS_DIP = 4;
    private static final int UNSELETC_RADIUS_DIP = 3;
    private static final int INDICATOR_GAP_DIP = 10;
    private static final int VERTICAL_PADDING_DIP = 2;

    /**
     * Page state set by setCorrectPager. mPagerOffset stays in [0, 1) and is 0 whenever the
     * position is clamped to either end.
     */
    private int mPagerCount = 0;
    private int mCurrentPager = 0;
    private float mPagerOffset = 0.0F;

    ////objects
    private final Paint mIndicatorPaint;
    /**
     * Reused for every couple drawn in a frame, so nothing is allocated inside onDraw.
     */
    private final Path mPath;
    private final PointF mPointLeft;
    private final PointF mPointRight;

    ////selected indicator radius size
    private final float mSelectedRadius;

    ////unselected indicator radius size
    private final float mUnSelectRadius;

    ////the gap between each indicator dots
    private final float mIndicatorGap;

    ////the top & bottom padding around indicator dots
    private final float mVerticalPadding;


    public PagerIndicatorWaterView(final Context context) {
        this(context, null, 0);
    }

    public PagerIndicatorWaterView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerIndicatorWaterView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // At density 1 these come to 4, 3, 10 and 2 px. At density 2 each value doubles.
        mSelectedRadius = getPxSize(context, SELECTED_RADIUS_DIP);
        mUnSelectRadius = getPxSize(context, UNSELETC_RADIUS_DIP);
        mIndicatorGap = getPxSize(context, INDICATOR_GAP_DIP);
        mVerticalPadding = getPxSize(context, VERTICAL_PADDING_DIP);
        mPath = new Path();
        mPointLeft = new PointF();
        mPointRight = new PointF();
        mIndicatorPaint = new Paint();
        mIndicatorPaint.setAntiAlias(true);
        mIndicatorPaint.setColor(INDICATOR_COLOR);
        mIndicatorPaint.setStyle(Paint.Style.FILL);
        mIndicatorPaint.setStrokeWidth(0.0F);
    }

    ////a dp dimension -> px value.
    private static float getPxSize(final Context context, final float sizeInDip) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizeInDip, context.getResources().getDisplayMetrics());
    }

    ////calculate the first index of couple
    private static int getCoupleStart(final int currentIndex, final float offset, final int totalCount) {
        // Floors the whole position. For example, 2 + 0.4 floors to 2, which is the index of the
        // left dot of the moving pair.
        double result = Math.floor(currentIndex + offset);
        return (int) Math.round(result);
    }


    ////draw the left pager of couple
    private void drawCoupleLeft(final Canvas canvas, final float left, final float right, final int cy, final float offset) {

        // Fades from 168 at offset 0 down toward 99. At offset 0.5 it gives 168 - (int) 34.5 =
        // 134.
        final int alpha = MAX_ALPHA - (int) (offset * (MAX_ALPHA - MIN_ALPHA));
        float newLeft;
        float newRightRadius;
        float newLeftRadius;

        // In the first half of the scroll the circle at left keeps most of the selected radius and
        // a second circle grows to its right. At density 1 with offset 0.25, that is a radius-3
        // circle at left and a radius-1 circle at left + 10.
        if (offset < 0.5F) {
            newLeft = left + mSelectedRadius + (offset * 2.0F) * (mIndicatorGap + mUnSelectRadius * 2.0F - mSelectedRadius);
            newLeftRadius = mSelectedRadius * offset;
            newRightRadius = mSelectedRadius - newLeftRadius;
        } else {
            newLeft = right - (2.0F * offset - 1.0F) * (mIndicatorGap + mUnSelectRadius);
            newRightRadius = mUnSelectRadius * offset;
            newLeftRadius = mUnSelectRadius - newRightRadius;
        }

        mIndicatorPaint.setAlpha(alpha);
        // The circle at left gets radius newRightRadius and the circle at newLeft gets
        // newLeftRadius, because the callee orders its parameters as (leftX, rightX, leftR,
        // rightR).
        drawIndicatorCoupleSide(canvas, left, newLeft, cy, newRightRadius, newLeftRadius, mIndicatorPaint);
    }

    ////draw the right pager of couple
    private void drawCoupleRight(final Canvas canvas, final float left, final float right, final int cy, final float offset) {


        // Mirrors the left couple's fade, rising from 99 toward 168. At offset 0.5 it gives 99 +
        // 34 = 133.
        final int alpha = MIN_ALPHA + (int) (offset * (MAX_ALPHA - MIN_ALPHA));
        float newLeft;
        float newRightRadius;
        float newLeftRadius;
        if (offset < 0.5F) {
            newLeft = right - mUnSelectRadius - (offset * 2.0F) * (mIndicatorGap + mUnSelectRadius);
            newRightRadius = mUnSelectRadius * offset;
            newLeftRadius = mUnSelectRadius - newRightRadius;
        } else {
            newLeft = (2.0F * offset - 1.0F) * (mIndicatorGap + mUnSelectRadius * 2.0F - mSelectedRadius) + left;
            newLeftRadius = mSelectedRadius * offset;
            newRightRadius = mSelectedRadius - newLeftRadius;
        }
        mIndicatorPaint.setAlpha(alpha);
        // Here the moving circle at newLeft is paired with the fixed circle at right, again with
        // the radius arguments crossed.
        drawIndicatorCoupleSide(canvas, newLeft, right, cy, newRightRadius, newLeftRadius, mIndicatorPaint);
    }

    private void drawIndicatorCoupleSide(final Canvas canvas, final float leftStartX, final float rightEndX, final int cy, final float leftR, final float rightR, final Paint paint) {

        // The path is shared, so it must be cleared or the previous couple's shapes would be drawn
        // again.
        mPath.reset();

        if (leftR != 0.0F) {
            mPath.addCircle(leftStartX, cy, leftR, Path.Direction.CW);
        }

        if (rightR != 0.0F) {
            mPath.addCircle(rightEndX, cy, rightR, Path.Direction.CW);
        }

        // The joining shape needs both radii non-zero, because setDrawPath divides by them. A
        // zero-radius side is simply left out.
        if (leftR != 0.0F && rightR != 0.0F) {
            setDrawPath(leftStartX, rightEndX, cy, leftR, rightR);
        }

        canvas.drawPath(mPath, paint);
    }

    ////draw single indicator dot
    private void drawSingleIndicator(final Canvas canvas, final boolean selected, final float cx, final float cy) {
        float radius = mUnSelectRadius;
        int alpha = MIN_ALPHA;
        if (selected) {
            radius = mSelectedRadius;
            alpha = MAX_ALPHA;
        }
        mIndicatorPaint.setAlpha(alpha);
        canvas.drawCircle(cx, cy, radius, mIndicatorPaint);
    }

    ////clamp the position to the pager range and split it into page index and offset
    private boolean setCorrectPager(final int currentPosition, final float xx) {
        // Clamps the position to [0, count - 1]. With 5 pages, -0.2 becomes page 0 and 4.3 becomes
        // page 4, both with offset 0.
        final float position = currentPosition + xx;
        if (position < 0.0F) {
            mCurrentPager = 0;
            mPagerOffset = 0.0F;
            return false;
        }
        if (position > mPagerCount - 1) {
            mCurrentPager = mPagerCount - 1;
            mPagerOffset = 0.0F;
            return false;
        }
        // Floors to split the position into index and fraction. For example, 2 + (-0.4) = 1.6
        // gives page 1 with offset 0.6.
        mCurrentPager = (int) Math.round(Math.floor(position));
        mPagerOffset = position - mCurrentPager;
        return true;
    }


    ////build the connecting shape between the two circles of a couple
    private void setDrawPath(final float left, final float right, final int cy, final float leftRadius, final float rightRadius) {

        float yy;
        float distance = right - left;
        // The point on the centre line that splits the gap in the ratio of the radii. For left 0,
        // right 10, radii 3 and 2, ss is 6.
        final float ss = leftRadius * distance / (leftRadius + rightRadius);
        distance = leftRadius * leftRadius;
        // The tangent from a point at distance ss touches the circle at x offset r²/ss. In the
        // example that is 9 / 6 = 1.5, giving y = cy - √6.75 ≈ cy - 2.6. The square root is real
        // only while ss ≥ leftRadius.
        float xx = distance / ss;
        mPointLeft.x = left + xx;
        float yy2 = distance - xx * xx;
        mPointLeft.y = cy - (float) Math.sqrt(yy2);
        // The same rule for the right circle, measured from the far side. In the example the point
        // is 4 / (10 - 6) = 1 inside right, at cy - √3.
        xx = rightRadius * rightRadius / (right - left - ss);
        mPointRight.x = right - xx;
        yy = xx * xx;
        mPointRight.y = cy - (float) Math.sqrt(rightRadius * rightRadius - yy);
        // Builds the waist: a curve from the upper-left tangent through the control point (left +
        // ss, cy) to the upper-right tangent, then a line down to that point mirrored about cy
        // (2cy - y), and a curve back to the mirrored left point.
        mPath.moveTo(mPointLeft.x, mPointLeft.y);
        mPath.quadTo(left + ss, cy, mPointRight.x, mPointRight.y);
        mPath.lineTo(mPointRight.x, -mPointRight.y + cy + cy);
        mPath.quadTo(left + ss, cy, mPointLeft.x, -mPointLeft.y + cy + cy);
        mPath.close();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // Every dot and couple is centred on half the measured height.
        final int cy = getMeasuredHeight() / 2;
        final boolean animate = mPagerOffset != 0.0F;
        // A non-zero offset implies the position is at most count - 1 minus that offset, so
        // coupleEnd is always a valid index whenever animate is true.
        final int coupleStart = getCoupleStart(mCurrentPager, mPagerOffset, mPagerCount);
        final int coupleEnd = coupleStart + 1;

        // Each dot owns a slot 2 × indicatorSize wide, and dot i is centred at (2i + 1) ×
        // indicatorSize. At density 1 that is 8, 24, 40 and so on.
        final float indicatorSize = mUnSelectRadius + mIndicatorGap / 2.0F;
        for (int i = 0; i < mPagerCount; i++) {
            // The couple is drawn in full when i is coupleStart. The coupleEnd iteration draws
            // nothing, so that dot is not painted twice.
            if (animate && (i == coupleStart || i == coupleEnd)) {
                if (i == coupleStart) {
                    final float left = (i * 2 + 1) * indicatorSize;
                    final float right = (i * 2 + 3) * indicatorSize;
                    drawCoupleLeft(canvas, left, right, cy, mPagerOffset);
                    drawCoupleRight(canvas, left, right, cy, mPagerOffset);
                }
            } else {
                final float x = (i * 2 + 1) * indicatorSize;
                final boolean selected = i == mCurrentPager;
                drawSingleIndicator(canvas, selected, x, cy);
            }
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Ignores the measure specs and sizes the view to fit its dots. For example, 5 dots at
        // density 1 give 5 × 16 = 80 px wide and (2 + 4) × 2 = 12 px high.
        final float width = mPagerCount * (mUnSelectRadius * 2.0F + mIndicatorGap);
        final float height = (mVerticalPadding + Math.max(mSelectedRadius, mUnSelectRadius)) * 2.0F;
        setMeasuredDimension((int) width, (int) height);
    }

    public void setPager(final int currentPosition, final float xx) {
        setCorrectPager(currentPosition, xx);
        // Redraws even when the position was clamped.
        invalidate();
    }

    public void setPagerCompat(final int currentPosition, final float rotate) {
        if (ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_RTL) {
            // Mirrors the position so that scrolling looks the same on screen in right-to-left
            // layouts. With 5 pages, (1, 0.3) becomes (3, -0.3), which is position 2.7.
            setPager(mPagerCount - currentPosition - 1, -rotate);
        } else {
            setPager(currentPosition, rotate);
        }
    }

    public void setPagerCount(final int count) {
        // Zero or negative counts are ignored and the previous count is kept.
        if (count <= 0) {
            return;
        }
        mPagerCount = count;
        // The measured width depends on the count, so a new layout pass is needed, not just a
        // redraw.
        requestLayout();
    }

    public void setIndicatorColor(final int color) {
        // Takes effect on the next draw. The alpha reset by setColor is harmless because each draw
        // sets alpha again.
        mIndicatorPaint.setColor(color);
    }
}
