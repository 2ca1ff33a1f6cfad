/*
 * Draws a one-shot circular ripple. reveal records a touch point, a colour and a start time. Each
 * onDraw then grows a filled circle from that point toward the farthest corner while fading it out
 * over mDuration milliseconds, requesting new frames until the raw progress passes 1.
 */
package common.customview;

import android.view.View;
import android.view.animation.Interpolator;

import theme.ThemeHelper;

public class RevealColorView extends View {

    private static final int COVER_EXTRA = 30;

    private final android.graphics.Paint mPaint = new android.graphics.Paint();

    private long mStartTimer;
    private int mDuration = 350;
    private int mStartX;
    private int mStartY;

    private float mMaxRadius;

    private Interpolator mInterpolator;


    public RevealColorView(android.content.Context context) {
        this(context, null);
    }

    public RevealColorView(android.content.Context context, android.util.AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RevealColorView(android.content.Context context, android.util.AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mPaint.setAntiAlias(true);
        mPaint.setStyle(android.graphics.Paint.Style.FILL);

        mInterpolator = BakedBezierInterpolator.getInstance();
    }

    /**
     * Distance from the centre to the farthest corner, plus COVER_EXTRA, so the final circle
     * covers the whole view. Example: a 400x300 view with centre (100,50) gives maxX 300 and maxY
     * 250, sqrt(152500) ≈ 390.5, plus 30 gives 420.5.
     */
    private static float getMaxRadius(int centerX, int centerY, int width, int height) {
        final int maxX = Math.max(centerX, width - centerX);
        final int maxY = Math.max(centerY, height - centerY);
        float maxRadius = (float) Math.sqrt(maxX * maxX + maxY * maxY);

        return maxRadius + COVER_EXTRA;
    }

    /**
     * The result is not clamped above 1. onDraw relies on values over 1 to stop drawing.
     */
    private static float getCurrentProgress(long startTimer, long currentTime, long duration) {
        long progress = currentTime - startTimer;
        if (progress <= 0) {
            return 0;
        }

        return (progress) / (float) duration;
    }

    @Override
    protected void onDraw(android.graphics.Canvas canvas) {
        super.onDraw(canvas);

        long currentTimer = android.view.animation.AnimationUtils.currentAnimationTimeMillis();
        float progress = getCurrentProgress(mStartTimer, currentTimer, mDuration);
        if (progress <= 1) {
            float currentProgress = mInterpolator.getInterpolation(progress);

            final float radius = mMaxRadius * currentProgress;
            // Alpha falls as the radius grows, for example 128 at interpolated progress 0.5.
            // Setting alpha after setColor replaces the colour's own alpha.
            mPaint.setAlpha(java.lang.Math.round((1 - currentProgress) * 255));

            canvas.drawCircle(mStartX, mStartY, radius, mPaint);
            invalidate();
        }
    }

    public void reveal(int x, int y) {
        int color = ThemeHelper.getSelectionColor();
        // A selection colour of zero falls back to a fixed colour. Any other value is forced fully
        // opaque.
        if (color == 0) {
            color = -1355499804;
        } else {
            color = color | 0xff000000;
        }

        mStartX = x;
        mStartY = y;
        mStartTimer = android.view.animation.AnimationUtils.currentAnimationTimeMillis();

        mPaint.setColor(color);
        mMaxRadius = getMaxRadius(x, y, getWidth(), getHeight());
        invalidate();
    }
}
