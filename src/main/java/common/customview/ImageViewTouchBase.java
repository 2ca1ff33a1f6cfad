package common.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The picture viewer's image view: fits the bitmap to the view (the base matrix) and keeps the
 * user's zoom and pan in a second matrix, scale 1 to mMaxZoom, centred where the image is smaller
 * than the view.
 */
public class ImageViewTouchBase extends AppCompatImageView {

    /**
     * Gets each bitmap the view lets go of.
     */
    public interface Recycler {
        void recycle(Bitmap b);
    }

    public float mMaxZoom = 3f;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix displayMatrix = new Matrix();
    private final float[] matrixValues = new float[9];
    private RotateBitmap bitmapDisplayed;
    private Recycler recycler;

    public ImageViewTouchBase(final Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    public ImageViewTouchBase(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public void setRecycler(final Recycler r) {
        recycler = r;
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed && bitmapDisplayed != null && bitmapDisplayed.getBitmap() != null) {
            setBaseMatrix(bitmapDisplayed, baseMatrix);
            setImageMatrix(getImageViewMatrix());
        }
    }

    public void clear() {
        setImageRotateBitmapResetBase(null, true);
    }

    /**
     * Shows the bitmap fitted to the view; resetSupp also drops the zoom and pan.
     */
    public void setImageRotateBitmapResetBase(final RotateBitmap bitmap, final boolean resetSupp) {
        final Bitmap old = bitmapDisplayed == null ? null : bitmapDisplayed.getBitmap();
        if (bitmap != null && bitmap.getBitmap() != null) {
            setImageBitmap(bitmap.getBitmap());
            setBaseMatrix(bitmap, baseMatrix);
        } else {
            setImageBitmap(null);
            baseMatrix.reset();
        }
        bitmapDisplayed = bitmap;
        if (old != null && recycler != null && (bitmap == null || old != bitmap.getBitmap())) {
            recycler.recycle(old);
        }
        if (resetSupp) {
            suppMatrix.reset();
        }
        setImageMatrix(getImageViewMatrix());
    }

    private void setBaseMatrix(final RotateBitmap bitmap, final Matrix matrix) {
        final float viewWidth = getWidth();
        final float viewHeight = getHeight();
        matrix.reset();
        if (viewWidth == 0 || viewHeight == 0) {
            return;
        }
        final float w = bitmap.getWidth();
        final float h = bitmap.getHeight();
        final float scale = Math.min(Math.min(viewWidth / w, 2f), Math.min(viewHeight / h, 2f));
        matrix.postConcat(bitmap.getRotateMatrix());
        matrix.postScale(scale, scale);
        matrix.postTranslate((viewWidth - w * scale) / 2f, (viewHeight - h * scale) / 2f);
    }

    private Matrix getImageViewMatrix() {
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(suppMatrix);
        return displayMatrix;
    }

    public float getScale() {
        suppMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    /**
     * Moves the image back so it fills the view where it can, and centres it where it is smaller.
     */
    public void center(final boolean horizontal, final boolean vertical) {
        if (bitmapDisplayed == null || bitmapDisplayed.getBitmap() == null) {
            return;
        }
        final RectF rect = new RectF(0, 0, bitmapDisplayed.getBitmap().getWidth(), bitmapDisplayed.getBitmap().getHeight());
        getImageViewMatrix().mapRect(rect);
        float deltaX = 0;
        float deltaY = 0;
        if (vertical) {
            final int viewHeight = getHeight();
            if (rect.height() < viewHeight) {
                deltaY = (viewHeight - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                deltaY = -rect.top;
            } else if (rect.bottom < viewHeight) {
                deltaY = viewHeight - rect.bottom;
            }
        }
        if (horizontal) {
            final int viewWidth = getWidth();
            if (rect.width() < viewWidth) {
                deltaX = (viewWidth - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                deltaX = -rect.left;
            } else if (rect.right < viewWidth) {
                deltaX = viewWidth - rect.right;
            }
        }
        postTranslate(deltaX, deltaY);
        setImageMatrix(getImageViewMatrix());
    }

    public void postTranslate(final float dx, final float dy) {
        suppMatrix.postTranslate(dx, dy);
        setImageMatrix(getImageViewMatrix());
    }

    public void zoomToPoint(float scale, final float x, final float y) {
        scale = Math.max(1f, Math.min(scale, mMaxZoom));
        final float deltaScale = scale / getScale();
        suppMatrix.postScale(deltaScale, deltaScale, x, y);
        setImageMatrix(getImageViewMatrix());
        center(true, true);
    }

    public void zoomTo(final float scale) {
        zoomToPoint(scale, getWidth() / 2f, getHeight() / 2f);
    }

    public void zoomIn() {
        zoomTo(getScale() * 1.25f);
    }

    public void zoomOut() {
        zoomTo(getScale() / 1.25f);
    }
}
