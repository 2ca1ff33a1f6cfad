/*
 * Static helpers for drawables. stackDrawables overlays an icon on a base, centered and shrunk to
 * fit when it is larger. Two tint helpers wrap and mutate a drawable before tinting.
 * addCheckedState adds state_checked to a state set. setTintColor sets or clears a tint color,
 * with a separate path for API 21.
 */
package app.drawable;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.support.v4.media.i_2;
import android.support.v4.media.j_2;

import androidx.core.graphics.drawable.DrawableCompat;

import java.util.Arrays;

public final class DrawableUtils {

    /**
     * When either drawable is null the other is returned as is, so two nulls give null.
     */
    public static Drawable stackDrawables(Drawable base, Drawable icon) {
        if (base == null) {
            return icon;
        }
        if (icon == null) {
            return base;
        }
        Drawable[] layers = new Drawable[] {base, icon};

        LayerDrawable layerDrawable = new LayerDrawable(layers);
        int iconLayerWidth;
        int iconLayerHeight;

        // -1 means the icon has no intrinsic size, so the icon layer takes the base's full size.
        if (icon.getIntrinsicWidth() != -1 && icon.getIntrinsicHeight() != -1) {
            // An icon larger than the base in either dimension is fitted inside it, keeping its
            // ratio. For example, base 100x100 with icon 200x100: ratio 2.0 >= 1.0 gives 100x50.
            // With icon 100x200: ratio 0.5 < 1.0 gives 50x100.
            if (icon.getIntrinsicWidth() > base.getIntrinsicWidth()
                || icon.getIntrinsicHeight() > base.getIntrinsicHeight()) {
                float iconRatio = (float) icon.getIntrinsicWidth() / icon.getIntrinsicHeight();
                float baseRatio = (float) base.getIntrinsicWidth() / base.getIntrinsicHeight();

                if (iconRatio >= baseRatio) {
                    iconLayerWidth = base.getIntrinsicWidth();
                    iconLayerHeight = (int) (iconLayerWidth / iconRatio);
                } else {
                    iconLayerHeight = base.getIntrinsicHeight();
                    iconLayerWidth = (int) (iconRatio * iconLayerHeight);
                }
            } else {
                // An icon that already fits keeps its own intrinsic size.
                iconLayerWidth = icon.getIntrinsicWidth();
                iconLayerHeight = icon.getIntrinsicHeight();
            }
        } else {
            iconLayerWidth = base.getIntrinsicWidth();
            iconLayerHeight = base.getIntrinsicHeight();
        }

        int vInset;
        int hInset;
        // From API 23 the computed width and height go to i_2.k, followed by j_2.k. Below that,
        // the icon layer (index 1) is centered with equal insets: base 100 wide and icon 50 wide
        // gives 25 on each side.
        if (Build.VERSION.SDK_INT >= 23) {
            i_2.k(layerDrawable, iconLayerWidth, iconLayerHeight);
            j_2.k(layerDrawable);
        } else {
            hInset = (base.getIntrinsicWidth() - iconLayerWidth) / 2;
            vInset = (base.getIntrinsicHeight() - iconLayerHeight) / 2;
            layerDrawable.setLayerInset(1, hInset, vInset, hInset, vInset);
        }
        return layerDrawable;
    }

    /**
     * Only when a color list is given is the drawable wrapped and mutated, so tint changes do not
     * reach other drawables sharing its state. Callers must use the returned drawable, not the one
     * passed in.
     */
    public static Drawable tintDrawable(Drawable drawable, ColorStateList colorStateList, PorterDuff.Mode tintMode) {
        if (drawable == null) {
            return null;
        }
        if (colorStateList != null) {
            drawable = DrawableCompat.wrap(drawable).mutate();
            if (tintMode != null) {
                DrawableCompat.setTintMode(drawable, tintMode);
            }
        }
        return drawable;
    }

    /**
     * Same as tintDrawable, except that below API 23 a drawable with no color list is still
     * mutated in place.
     */
    public static Drawable tintDrawableLegacy(Drawable drawable, ColorStateList colorStateList, PorterDuff.Mode tintMode) {
        boolean isLegacy = Build.VERSION.SDK_INT < 23;
        if (drawable == null) {
            return null;
        }

        if (colorStateList != null) {
            drawable = DrawableCompat.wrap(drawable).mutate();
            if (tintMode != null) {
                DrawableCompat.setTintMode(drawable, tintMode);
            }
        } else if(isLegacy) {
            drawable.mutate();
        }
        return drawable;
    }

    /**
     * Returns the same array if state_checked is found before any 0 entry. Otherwise a copy is
     * returned with the first 0 slot set to state_checked, or with state_checked appended. For
     * example, {a, 0} becomes {a, checked} and {a} becomes {a, checked}.
     */
    public static int[] addCheckedState(int[] stateSet) {
        for (int i = 0; i < stateSet.length; i++) {
            int state = stateSet[i];
            if (state == android.R.attr.state_checked) {
                return stateSet;
            }
            if (state == 0) {
                int[] newSet = stateSet.clone();
                newSet[i] = android.R.attr.state_checked;
                return newSet;
            }
        }
        int[] newSet = Arrays.copyOf(stateSet, stateSet.length + 1);
        newSet[stateSet.length] = android.R.attr.state_checked;
        return newSet;
    }

    /**
     * A color of 0 clears the tint. API 21 uses an SRC_IN color filter, and other levels use
     * DrawableCompat tinting.
     */
    public static void setTintColor(Drawable drawable, int tintColor) {
        boolean tinted = tintColor != 0;
        if (Build.VERSION.SDK_INT == 21) {
            if (tinted) {
                drawable.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
            } else {
                drawable.setColorFilter(null);
            }
        } else {
            if (tinted) {
                DrawableCompat.setTint(drawable, tintColor);
            } else {
                DrawableCompat.setTintList(drawable, null);
            }
        }
    }
}
