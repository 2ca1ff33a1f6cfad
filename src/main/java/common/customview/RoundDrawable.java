/*
 * Paints a bitmap through a BitmapShader into a rounded rectangle sized by the drawable's bounds.
 * The corner radius is either a fixed value or, when the corner value equals
 * ROUND_CORNER_DPI_CIRCLE, half the bitmap's shorter side.
 */
package common.customview;

import app.buddy.AppPrefs;

public class RoundDrawable extends android.graphics.drawable.Drawable {

    public static final int ROUND_CORNER_DPI_CIRCLE = 1;//圆图
    public static final int ROUND_CORNER_DPI_DEFAULT = 5;//圆角半径  5

    private final android.graphics.BitmapShader mBitmapShader;
    private final android.graphics.Paint mPaint;
    private final android.graphics.RectF mRect = new android.graphics.RectF();
    private final float mCornerRadius; //圆角
    private int mSquareWidth;
    private android.graphics.Bitmap mBitmap;

    public RoundDrawable(android.content.Context context, android.graphics.Bitmap avatar) {
        this(context, avatar, AppPrefs.getIconCorner(context));
    }

    public RoundDrawable(android.content.Context context, android.graphics.Bitmap avatar, int cornerDp) {
        // The intrinsic size is the bitmap's shorter side. For example, a 200x150 bitmap reports
        // 150x150.
        this(context, avatar, cornerDp,
                java.lang.Math.min(avatar.getWidth(), avatar.getHeight()));
    }

    private RoundDrawable(android.content.Context context, android.graphics.Bitmap avatar, int cornerDp, int squareWidth) {
        mCornerRadius = cornerDp;
        mBitmap = avatar;
        // The shader maps the bitmap 1:1 from the canvas origin, without scaling it to the bounds.
        // CLAMP repeats the edge pixels wherever the drawn area is larger than the bitmap.
        mBitmapShader = new android.graphics.BitmapShader(avatar,
                android.graphics.Shader.TileMode.CLAMP, android.graphics.Shader.TileMode.CLAMP
        );
        mPaint = new android.graphics.Paint();
        mPaint.setAntiAlias(true); //设置抗锯齿
        mPaint.setShader(mBitmapShader);
        mPaint.setFilterBitmap(true);
        mSquareWidth = squareWidth;
    }

    @Override
    public int getIntrinsicWidth() {
        return mSquareWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return mSquareWidth;
    }

    /**
     * 根据初始化参数，绘制成方形或圆形图
     */
    @Override
    public void draw(android.graphics.Canvas canvas) {
        // Example: a 120 px square bitmap with corner value 1 gets radius 60, which is a circle
        // when the bounds are also 120x120. Any other value is passed directly as the radius.
        if (mCornerRadius == ROUND_CORNER_DPI_CIRCLE) {
            canvas.drawRoundRect(mRect, mSquareWidth >> 1, mSquareWidth >> 1, mPaint);
        } else {
            canvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, mPaint);
        }
    }

    @Override
    public int getOpacity() {
        // Rounded corners leave transparent pixels, so the drawable never reports itself as
        // opaque.
        return android.graphics.PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int i) {
        mPaint.setAlpha(i);
    }

    @Override
    public void setColorFilter(android.graphics.ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    protected void onBoundsChange(android.graphics.Rect bounds) {
        super.onBoundsChange(bounds);
        // The rectangle starts at 0,0 rather than at the bounds' left and top.
        mRect.set(0, 0, bounds.width(), bounds.height()); //按照宽高设置区域

    }

    public android.graphics.Bitmap getBitmap() {
        return mBitmap;
    }

    /**
     * After this the bitmap is recycled, so neither this drawable nor getBitmap's result may be
     * drawn again.
     */
    public void release() {
        mBitmap.recycle();
    }
}
