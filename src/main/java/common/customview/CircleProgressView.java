/*
 * Shows a ring that spins continuously: a light full circle with a dark arc of adjustable sweep
 * drawn over it. A RotateAnimation about the view centre is started in the constructor.
 */
package common.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

public class CircleProgressView extends View {

    private static final float THICKNESS = 0.075f;
    private final RectF rect = new RectF();
    private final Paint paint = new Paint();
    private final Animation mAnim;
    private float angle = 90f;
    private int darkColor = 0xFF647F85, lightColor = 0xFF82A5AC;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFF647F85);

        // Pivots of 0.5 relative to the view put the rotation at its centre. Each turn takes 1500
        // ms and repeats without end.
        Animation anim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(1500);
        anim.setRepeatCount(Animation.INFINITE);
        mAnim = anim;

        startAnimation(mAnim);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The light ring is drawn first so the dark arc covers it. The dark arc starts at 0
        // degrees, the 3 o'clock position, and sweeps clockwise by angle, which defaults to a
        // quarter turn.
        paint.setColor(lightColor);
        canvas.drawArc(rect, 0, 360, false, paint);
        paint.setColor(darkColor);
        canvas.drawArc(rect, 0, angle, false, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: a 100x100 view gives thickness 7.5 and padding 3.75. Because the stroke is
        // centred on the oval, it stays inside the view bounds.
        final float thickness = (w + h) * 0.5f * THICKNESS;
        paint.setStrokeWidth(thickness);
        final float padding = thickness * 0.5f;
        rect.set(padding, padding, w - padding, h - padding);
        invalidate();
    }

    /**
     * Set the sweep angle of the dark arc.
     *
     * @param dAngle the sweep angle in degrees
     */
    public void setDarkAngle(float dAngle) {
        this.angle = dAngle;
        invalidate();
    }

    public void setColor(int dColor, int lColor) {
        this.darkColor = dColor;
        this.lightColor = lColor;
        invalidate();
    }

    public void startProgressAnim() {
        // The shared animation is cleared first so that it starts over.
        clearAnimation();
        startAnimation(mAnim);
    }
}
