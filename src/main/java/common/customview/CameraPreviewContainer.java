/*
 * A FrameLayout that prepares a green stroke paint 5 pixels wide in its constructor. Measuring,
 * layout and child drawing all go through FrameLayout's own implementations. After the children
 * are drawn, dispatchDraw takes the faceLock monitor.
 */
package common.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CameraPreviewContainer extends FrameLayout {
    private final Object faceLock = new Object();
    private final Paint paint = new Paint();
    private final float mSectorStroke = 5;


    public CameraPreviewContainer(Context context) {
        this(context, null);
    }

    public CameraPreviewContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraPreviewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(mSectorStroke);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        synchronized (faceLock) {
        }
    }
}
