package common.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The unread badge: a red circle with the count in white ("99+" above 99).
 */
public class NewMsgDrawable extends Drawable {
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String text;
    private final int size;

    protected NewMsgDrawable(final Context context, final int count, final float sizeDp) {
        final float density = context.getResources().getDisplayMetrics().density;
        size = (int) (sizeDp * density);
        text = count > 99 ? "99+" : String.valueOf(count);
        circlePaint.setColor(0xffff3b30);
        textPaint.setColor(0xffffffff);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
        textPaint.setTextSize(size * (text.length() > 2 ? 0.45f : 0.6f));
    }

    public static NewMsgDrawable obtain(final Context context, final int count) {
        return new NewMsgDrawable(context, count, 18);
    }

    @Override
    public void draw(final Canvas canvas) {
        final Rect b = getBounds();
        final float r = Math.min(b.width(), b.height()) / 2f;
        canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), r, circlePaint);
        final float y = b.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, b.exactCenterX(), y, textPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(final int alpha) {
        circlePaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(final ColorFilter colorFilter) {
        circlePaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
