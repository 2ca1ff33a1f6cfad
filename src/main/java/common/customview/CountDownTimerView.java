/*
 * Draws a countdown: a background ring, a shrinking progress arc, and the whole seconds remaining
 * as centred text. startTimerAnim records the start uptime and the duration. onDraw derives
 * everything from the current uptime and calls invalidate while time remains, so it redraws every
 * frame until the end. After that it shows 0 with only the background ring.
 */
package common.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;

public class CountDownTimerView extends View {

    private final Paint mProgressPaint;
    private final Paint mTextPaint;
    private final RectF mOval = new RectF();
    private final Rect mTextBounds = new Rect();
    private float mTextSizeFactor = 0.5f;
    private float mBkgThicknessFactor = 0.1f;
    private float mContentThicknessFactor = 0.08f;
    /**
     * With -1 here and mSeconds at 0, the remaining-time test in onDraw fails before any start, so
     * 0 is shown.
     */
    private long mStartTimer = -1;
    private @ColorInt
    int mBkgColor = Color.WHITE, mProgressColor = Color.RED, mTextColor = Color.WHITE;
    private int mSeconds;

    public CountDownTimerView(Context context) {
        this(context, null);
    }

    public CountDownTimerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountDownTimerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mTextPaint = new TextPaint();
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(mTextColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int size = Math.min(getWidth(), getHeight());

        float strokeWidth = size * mBkgThicknessFactor;
        mProgressPaint.setStrokeWidth(strokeWidth);
        mProgressPaint.setColor(mBkgColor);
        // The oval is the centred square with side min(width, height), inset by one background
        // stroke width on each side.
        mOval.set((getWidth() / 2 - size / 2) + strokeWidth, (getHeight() / 2 - size / 2) + strokeWidth,
                (getWidth() / 2 + size / 2) - strokeWidth, (getHeight() / 2 + size / 2) - strokeWidth);
        canvas.drawArc(mOval, 0, 360, false, mProgressPaint);

        long cTime = getCurrentTimer();
        int secondRemain = 0;

        // Example: with 10 seconds and 2500 ms elapsed, 2500 < 10000. That gives 10 - 2 = 8
        // seconds remaining and w = 2500 / 10 / 1000f = 0.25. A duration of 0 fails this test, so
        // the division below never sees it.
        if (cTime < (mStartTimer + mSeconds * 1000)) {
            secondRemain = mSeconds - (int) ((cTime - mStartTimer) / 1000);
            float w = (cTime - mStartTimer) / mSeconds / 1000.0f;
            mProgressPaint.setColor(mProgressColor);
            strokeWidth = size * mContentThicknessFactor;
            mProgressPaint.setStrokeWidth(strokeWidth);
            // The arc starts at 12 o'clock plus the elapsed fraction and sweeps the remaining
            // fraction. At w = 0.25 it starts at 0 degrees and sweeps 270.
            canvas.drawArc(mOval, (w * 360 - 90), (1 - w) * 360, false, mProgressPaint);
            // Requesting another draw from inside onDraw keeps the arc and number moving until the
            // time runs out.
            invalidate();
        }

        String text = String.valueOf(secondRemain);
        mTextPaint.setTextSize(size * mTextSizeFactor);
        mTextPaint.getTextBounds(text, 0, text.length(), mTextBounds);
        // Half the text's bound height is added to the centre so the digits sit roughly centred
        // vertically.
        canvas.drawText(text, getWidth() / 2, getHeight() / 2 + mTextBounds.height() / 2, mTextPaint);
    }

    public void setProgressColor(@ColorInt int progressColor, @ColorInt int bkgColor) {
        this.mProgressColor = progressColor;
        this.mBkgColor = bkgColor;
        invalidate();
    }

    public void setStrokeWidthFactor(float contentThicknessFactor, float bkgThicknessFactor) {
        this.mContentThicknessFactor = contentThicknessFactor;
        this.mBkgThicknessFactor = bkgThicknessFactor;
        invalidate();
    }

    public void setTextColor(@ColorInt int textColor) {
        this.mTextColor = textColor;
        mTextPaint.setColor(textColor);
        invalidate();
    }

    public void setTextSizeFactor(float textSizeFactor) {
        this.mTextSizeFactor = textSizeFactor;
        invalidate();
    }

    public void startTimerAnim(int seconds) {
        // Uptime excludes deep sleep, so sleep time does not count down.
        mStartTimer = getCurrentTimer();
        mSeconds = seconds;
        invalidate();
    }

    private long getCurrentTimer() {
        return SystemClock.uptimeMillis();
    }
}
