/*
 * Wraps a ShapedDrawable so that it is drawn only while the view is enabled and focused, pressed
 * or hovered. Bounds, state, alpha, tint, color filter and shape changes are all forwarded to it.
 * The inner drawable and the active flag live in a ConstantState, which newDrawable and mutate
 * copy, so separate instances do not share the inner drawable.
 */
package ui.drawable;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.TintAwareDrawable;

import shape.ShapeHolder;
import shape.ShapeModel;
import shape.ShapedDrawable;

public final class WrappedDrawable extends Drawable implements ShapeHolder, TintAwareDrawable {


    static final class WrappedDrawableState  extends ConstantState {
        ShapedDrawable drawable;
        boolean hasActiveState;

        public WrappedDrawableState(WrappedDrawableState orig) {
            // We need to have our own instances of the inner state instances and therefore we create new ones
            // from the existing ones
            this.drawable = (ShapedDrawable) orig.drawable.getConstantState().newDrawable();
            this.hasActiveState = orig.hasActiveState;
        }

        public WrappedDrawableState(ShapedDrawable drawable) {
            this.drawable = drawable;
            this.hasActiveState = false;
        }

        @Override
        public int getChangingConfigurations() {
            // Reporting 0 means no configuration change invalidates drawables made from this
            // state.
            return 0;
        }

        @Override
        public Drawable newDrawable() {
            return new WrappedDrawable(new WrappedDrawableState(this));
        }
    }

    private WrappedDrawableState state;

    public WrappedDrawable(ShapeModel shapeAppearanceModel) {
        // A new wrapper starts inactive and draws nothing until a state change makes it active.
        this(new WrappedDrawableState(new ShapedDrawable(shapeAppearanceModel)));
    }

    private WrappedDrawable(WrappedDrawableState state) {
        this.state = state;
    }

    @Override
    public void draw(Canvas canvas) {
        // only draw while the drawable is enabled and focused, pressed or hovered
        if (state.hasActiveState) {
            state.drawable.draw(canvas);
        }
    }

    @Override
    public Drawable mutate() {
        // Once we perform a mutation, create a new instance of the constantState so subsequent
        // mutations won't propagate to this instance.
        state = new WrappedDrawableState(state);
        return this;
    }

    @Override
    public ConstantState getConstantState() {
        return state;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // The inner drawable always covers the wrapper's full bounds.
        state.drawable.setBounds(bounds);
    }

    @Override
    protected boolean onStateChange(int[] stateSet) {
        // The inner drawable receives every state set, so it can update itself even while it is
        // hidden.
        boolean needsInvalidate = super.onStateChange(stateSet);

        if (state.drawable.setState(stateSet)) {
            // Return true if the inner drawable state changes
            needsInvalidate = true;
        }

        // Example: going from {state_enabled} to {state_enabled, state_pressed} flips the flag to
        // true and returns true, so the view redraws and the inner drawable appears.
        boolean hasActiveState = RippleUtils.hasEnabledActiveState(stateSet);
        if (state.hasActiveState != hasActiveState) {
            state.hasActiveState = hasActiveState;
            return true;
        }

        return needsInvalidate;
    }

    @Override
    public boolean isStateful() {
        // It is always stateful, so the framework delivers state changes even before the wrapper
        // is active.
        return true;
    }


    @Override
    public int getOpacity() {
        // The opacity is the inner drawable's, even while draw skips it.
        return state.drawable.getOpacity();
    }

    @Override
    public void setAlpha(int alpha) {
        state.drawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        state.drawable.setColorFilter(colorFilter);
    }

    @Override
    public void setTintList(ColorStateList tint) {
        state.drawable.setTintList(tint);
    }

    @Override
    public void setTint(int tintColor) {
        state.drawable.setTint(tintColor);
    }

    @Override
    public void setTintMode(PorterDuff.Mode tintMode) {
        state.drawable.setTintMode(tintMode);
    }

    @Override
    public void setShapeModel(ShapeModel shapeAppearanceModel) {
        // Shape changes go straight to the inner drawable; no invalidate is requested here.
        state.drawable.setShapeModel(shapeAppearanceModel);
    }
}
