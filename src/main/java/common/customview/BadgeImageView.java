/*
 * Draws an optional circular badge with centred text over the top-left corner of an image view.
 * The setters store colour, text, size factor and visibility in fields and then call invalidate.
 * draw paints the badge over the normal image only while it is enabled, so nothing appears until
 * setBadgeVisible(true).
 */
package common.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

public class BadgeImageView extends AppCompatImageView {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect mTextBound = new Rect();
    private float mScaleFactor = 0.3f;
    private String mBadge = "1";
    private @ColorInt int mBkgColor = Color.RED;
    private @ColorInt int mTextColor = Color.WHITE;
    private boolean mBadgeEnable = false;

    public BadgeImageView(Context context) {
        this(context, null);
    }


    public BadgeImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BadgeImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    private void drawBadge(Canvas canvas) {
        mPaint.setColor(mBkgColor);
        // The diameter is the scale factor times the shorter side. For example, a 100x80 view at
        // 0.3 gives min(30, 24) / 2 = 12, so the circle is centred at (12, 12) with radius 12 and
        // text size 12.
        final float x0 = Math.min(getWidth() * mScaleFactor, getHeight() * mScaleFactor) / 2f;
        final float y0 = x0;
        final float radiusBkg = x0;
        canvas.drawCircle(x0, y0, radiusBkg, mPaint);

        mPaint.setColor(mTextColor);
        mPaint.setTextSize(x0);
        mPaint.getTextBounds(mBadge, 0, mBadge.length(), mTextBound);
        // Centre alignment puts x at the middle of the text, and adding half the text's bound
        // height to the baseline roughly centres the glyphs vertically on the circle.
        canvas.drawText(mBadge, x0, y0 + mTextBound.height() / 2, mPaint);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // This runs after super.draw, so the badge paints on top of the image.
        if (mBadgeEnable)
            drawBadge(canvas);
    }

    public void setBadgeColor(@ColorInt int textColor, @ColorInt int bkgColor) {
        this.mTextColor = textColor;
        this.mBkgColor = bkgColor;
        invalidate();
    }

    /**
     * A null or empty text, or a factor of zero or less, keeps the current value, so either one
     * can be changed alone.
     */
    public void setBadgeText(String badge, float factor) {
        if (!TextUtils.isEmpty(badge))
            this.mBadge = badge;
        if (factor > 0)
            this.mScaleFactor = factor;
        invalidate();
    }

    public void setBadgeVisible(boolean visible) {
        this.mBadgeEnable = visible;
        invalidate();
    }
}
