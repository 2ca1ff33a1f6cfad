package common.customview;

import android.view.animation.Interpolator;

import androidx.core.view.animation.PathInterpolatorCompat;

/**
 * The shared ease-in-out curve (cubic bezier 0.4, 0, 0.2, 1) for view animations.
 */
public final class BakedBezierInterpolator implements Interpolator {
    private static final BakedBezierInterpolator INSTANCE = new BakedBezierInterpolator();
    private final Interpolator curve = PathInterpolatorCompat.create(0.4f, 0f, 0.2f, 1f);

    public static BakedBezierInterpolator getInstance() {
        return INSTANCE;
    }

    @Override
    public float getInterpolation(final float input) {
        return curve.getInterpolation(input);
    }
}
