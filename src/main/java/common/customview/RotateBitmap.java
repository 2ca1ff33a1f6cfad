/*
 * Pairs a bitmap with the angle it is drawn at and gives the size and transform for drawing it
 * turned. Width and height swap for odd multiples of 90 degrees, and the matrix puts the turned
 * image back at the origin. Size and matrix calls read the bitmap, so they belong before recycle.
 */
package common.customview;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * A bitmap with the rotation (in degrees) it is shown at.
 */
public class RotateBitmap {
    private Bitmap bitmap;
    private final int rotation;

    public RotateBitmap(final Bitmap bitmap, final int rotation) {
        this.bitmap = bitmap;
        // Java's % keeps the sign, so 450 becomes 90 and -90 stays -90.
        this.rotation = rotation % 360;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public boolean isOrientationChanged() {
        // True for 90, 270 and -90: 270 / 90 is 3, which is odd.
        return (rotation / 90) % 2 != 0;
    }

    public int getWidth() {
        return isOrientationChanged() ? bitmap.getHeight() : bitmap.getWidth();
    }

    public int getHeight() {
        return isOrientationChanged() ? bitmap.getWidth() : bitmap.getHeight();
    }

    /**
     * Rotates the bitmap about its centre and moves it back to the origin.
     */
    public Matrix getRotateMatrix() {
        final Matrix matrix = new Matrix();
        if (rotation != 0) {
            matrix.preTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
            matrix.postRotate(rotation);
            // For a 200x100 bitmap at 90 degrees, the centre shift is (-100, -50), the rotation
            // spans x -50..50 and y -100..100, and shifting by (50, 100) lands it at 0..100 by
            // 0..200.
            matrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
        }
        return matrix;
    }

    public void recycle() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
