/*
 * Clips an image view's bitmap into a speech-bubble shape: a rounded rectangle with a small
 * triangular arrow on one side. On the first draw after the image, drawable state or arrow
 * position changes, calculateDrawableSizes picks the bitmap and builds a centre-crop matrix. It
 * then has calculate build the outline path in bitmap coordinates. drawShape wraps the bitmap in a
 * shader and fills that path through the matrix. When no usable bitmap exists, the path is cleared
 * and ordinary ImageView drawing is used.
 */
package common.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;

import app.chat.BitmapCache;

import live.brainbattle.R;

import app.billing.AppUtil;

public class BubbleImageView extends ImageView {

    private static final int DEFAULT_HEIGHT_DIP = 7;
    /**
     * The multiply colour scales each RGB channel by 0xCC/0xFF, darkening the image while it is
     * pressed.
     */
    private final ColorFilter _pressedFilter = new LightingColorFilter(0xFFCCCCCC, 1);
    private final int _disabledAlpha = 100;
    private final Path path = new Path();
    protected final Matrix matrix;
    private final RectF RECT_F = new RectF();
    protected final Paint imagePaint;
    protected BitmapShader shader;
    private int borderWidth = 0;
    private int mOffset;
    /**
     * Height of the arrow triangle
     */
    private int triangleHeightPx;
    private ArrowPosition mArrowPosition = ArrowPosition.START;

    public BubbleImageView(Context context) {
        this(context, null, 0);
    }

    public BubbleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        matrix = new Matrix();
        triangleHeightPx = AppUtil.dpToPx(context, DEFAULT_HEIGHT_DIP);
        mOffset = triangleHeightPx;
        // mOffset is the gap, in view pixels, between the top of the visible image and the upper
        // corner of the arrow's base.
        mOffset = AppUtil.dpToPx(context, 20);
        imagePaint = new Paint();
        imagePaint.setAntiAlias(true);
    }

    /**
     * Builds the bubble path in bitmap coordinates, so the matrix later maps it onto the view
     * together with the shader's bitmap. The rectangle covers only the visible, cropped part of
     * the bitmap, minus a strip for the arrow.
     */
    private void calculate(int bitmapWidth, int bitmapHeight, float mViewportWidth, float mViewportHeight, float mScale,
                           float mDx, float mDy) {
        float nMargin = 0;
        path.reset();

        mDx = mDx * (-1);
        mDy = mDy * (-1);

        // Dividing by mScale turns view pixels into bitmap pixels, so the arrow is still
        // triangleHeightPx tall on screen once the matrix scales the path.
        float nTriangleHeight = triangleHeightPx / mScale;
        // mDx and mDy are negated here, so subtracting adds the original offsets
        float nImageWidth = bitmapWidth - 2 * mDx;
        float nImageHeight = bitmapHeight - 2 * mDy;
        // The arrow centre is measured from the visible top of the bitmap: one triangle height
        // plus mOffset view pixels.
        float center = mDy + nTriangleHeight + mOffset / mScale;
        // The triangle lies wholly outside the rectangle and only touches its edge, so with
        // even-odd filling both subpaths are painted.
        path.setFillType(Path.FillType.EVEN_ODD);

        // The arrow goes on the left for START in left-to-right layouts or END in right-to-left
        // layouts, and on the right otherwise.
        if ((ArrowPosition.START.equals(mArrowPosition) && ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_LTR)
                || (ArrowPosition.END.equals(mArrowPosition) && ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_RTL)) {
            // Example: a 200x100 bitmap in a 100x100 view has mDx 50 here and nImageWidth 100. The
            // rectangle then spans x = 50 + arrow height to 150, with corner radius 200 >> 4 = 12
            // bitmap pixels.
            RECT_F.set(nMargin + mDx + nTriangleHeight, nMargin + mDy, nMargin + mDx + nImageWidth,
                    nMargin + mDy + nImageHeight);
            path.addRoundRect(RECT_F, bitmapWidth >> 4, bitmapWidth >> 4, Path.Direction.CW);

            // The tip sits on the visible left edge, and the base spans center ± arrow height on
            // the rectangle's left side.
            path.moveTo(mDx, nMargin + center);
            path.lineTo(nMargin + mDx + nTriangleHeight, nMargin + center
                    - nTriangleHeight);
            path.lineTo(nMargin + mDx + nTriangleHeight, nMargin + center
                    + nTriangleHeight);
            path.lineTo(mDx, nMargin + center);

        } else {
            // This mirrors the left case: the rectangle is shortened on the right and the tip
            // touches the right visible edge.
            RECT_F.set(nMargin + mDx, nMargin + mDy, nMargin + mDx + nImageWidth - nTriangleHeight,
                    nMargin + mDy + nImageHeight);
            path.addRoundRect(RECT_F, bitmapWidth >> 4, bitmapWidth >> 4, Path.Direction.CW);

            path.moveTo(mDx + nImageWidth, nMargin + center);
            path.lineTo(nMargin + mDx + nImageWidth - nTriangleHeight, nMargin + center
                    - nTriangleHeight);
            path.lineTo(nMargin + mDx + nImageWidth - nTriangleHeight, nMargin + center
                    + nTriangleHeight);
            path.lineTo(mDx + nImageWidth, nMargin + center);
        }
    }

    /**
     * Returns the bitmap to shade, or null when there is none. As side effects it sets matrix and
     * rebuilds path for the current view size.
     */
    private Bitmap calculateDrawableSizes() {
        Bitmap nmBitmap = null;
        if (getDrawable() == null) {
            // With no drawable, a placeholder bitmap is taken from BitmapCache under its resource
            // id as a string. On a miss it is decoded and stored there.
            String k = String.valueOf(R.drawable.zimg_photo);
            nmBitmap = BitmapCache.instance.get(k);
            if (nmBitmap == null) {
                nmBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.zimg_photo);
                if (nmBitmap != null) {
                    BitmapCache.put(k, nmBitmap);
                }
            }
        } else {
            // getCurrent selects the state-specific child of a state-list drawable. Drawables that
            // are not bitmaps yield null, which falls back to normal drawing.
            Drawable nmDrawable = getDrawable().getCurrent();
            if (nmDrawable != null && nmDrawable instanceof BitmapDrawable) {
                nmBitmap = ((BitmapDrawable) nmDrawable).getBitmap();
            } else {
                nmBitmap = null;
            }
        }

        if (nmBitmap == null) {
            path.reset();
            return null;
        }

        final int bitmapWidth = nmBitmap.getWidth();
        final int bitmapHeight = nmBitmap.getHeight();
        // A zero dimension would make the crop scale divide by zero, so the shape is dropped
        // instead.
        if (bitmapWidth <= 0 || bitmapHeight <= 0) {
            path.reset();
            return null;
        }

        // The viewport excludes a border of borderWidth on each side.
        float mViewportWidth = Math.round(getWidth() - 2 * borderWidth);
        float mViewportHeight = Math.round(getHeight() - 2 * borderWidth);
        float mScale;
        float mDx = 0;
        float mDy = 0;

        // Scale so the image covers the viewport and center the overflow
        if (bitmapWidth * mViewportHeight > mViewportWidth * bitmapHeight) {
            // Example: a 200x100 bitmap in a 100x100 view gives 20000 > 10000, so the scale is 100
            // / 100 = 1 and mDx = round((100 - 200) / 2) = -50, cropping 50 pixels from each side.
            mScale = (float) mViewportHeight / (float) bitmapHeight;
            mDx = Math.round((mViewportWidth / mScale - bitmapWidth) / 2);
        } else {
            mScale = (float) mViewportWidth / (float) bitmapWidth;
            mDy = Math.round((mViewportHeight / mScale - bitmapHeight) / 2);
        }

        // preTranslate shifts in bitmap pixels before scaling, and postTranslate then moves the
        // result by the border in view pixels.
        matrix.setScale(mScale, mScale);
        matrix.preTranslate(mDx, mDy);
        matrix.postTranslate(borderWidth, borderWidth);

        calculate(bitmapWidth, bitmapHeight, mViewportWidth, mViewportHeight, mScale, mDx, mDy);
        return nmBitmap;
    }

    private boolean drawShape(Canvas canvas) {
        // The shader is built lazily. Clearing it elsewhere makes this draw recompute the matrix,
        // path and shader from the current bitmap.
        if (shader == null) {
            Bitmap nmBitmap = calculateDrawableSizes();
            if (nmBitmap != null && nmBitmap.getWidth() > 0 && nmBitmap.getHeight() > 0) {
                shader = new BitmapShader(nmBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                imagePaint.setShader(shader);
            }
        }

        // Returning false makes onDraw fall back to ImageView's own drawing.
        if (shader == null || getWidth() <= 0 || getHeight() <= 0) {
            return false;
        }

        canvas.save();
        canvas.concat(matrix);

        boolean enabled = false;
        boolean pressed = false;
        for (int state : getDrawableState()) {
            if (state == android.R.attr.state_enabled) {
                enabled = true;
            } else if (state == android.R.attr.state_pressed) {
                pressed = true;
            }
        }

        // The paint is reused between draws, so alpha is restored here after the disabled branch
        // has lowered it to 100.
        imagePaint.setAlpha(255);
        if (enabled && pressed) {
            imagePaint.setColorFilter(_pressedFilter);
        } else if (!enabled) {
            imagePaint.setColorFilter(null);
            imagePaint.setAlpha(_disabledAlpha);
        } else {
            imagePaint.setColorFilter(null);
        }

        canvas.drawPath(path, imagePaint);
        canvas.restore();
        return true;
    }

    /**
     * Clears the shader so the next draw rebuilds the shape from the newly set image.
     */
    private void onImageDrawableReset() {
        shader = null;
        if (imagePaint != null) {
            imagePaint.setShader(null);
        }
    }

    private void resetShape() {
        shader = null;
        if (imagePaint != null) {
            imagePaint.setShader(null);
        }
        invalidate();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // A state change can swap the current child of a state-list drawable and alter the pressed
        // or disabled look, so the shape is rebuilt.
        resetShape();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!drawShape(canvas))
            super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The path and matrix are recomputed only when a shader already exists; otherwise the next
        // draw builds all three anyway.
        if (shader != null) {
            calculateDrawableSizes();
        }
    }

    public void setArrowPosition(ArrowPosition position) {
        // A null position is ignored and keeps the current arrow side.
        if (position != null) {
            this.mArrowPosition = position;
            resetShape();
        }

    }

    @Override
    public void setImageBitmap(Bitmap bmp) {
        super.setImageBitmap(bmp);
        onImageDrawableReset();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        onImageDrawableReset();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        onImageDrawableReset();
    }

    public enum ArrowPosition {
        START,
        END
    }

}
