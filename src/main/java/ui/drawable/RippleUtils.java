/*
 * Derives ripple colors and ripple drawables. Color lists are remapped from a source list with
 * their alpha strengthened, state sets are tested for being enabled while focused, pressed or
 * hovered, and drawables are built around an oval mask colored from the theme. Everything is
 * static, and the private constructor prevents instances.
 */
package ui.drawable;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.util.Log;
import android.util.StateSet;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import live.brainbattle.R;

import theme.AttrResolver;

public final class RippleUtils {
    final static String TAG = RippleUtils.class.getSimpleName();

    private static final int[] PRESSED_STATE =
            new int[] {
                    android.R.attr.state_pressed
            };
    private static final int[] FOCUSED_STATE =
            new int[] {
                    android.R.attr.state_focused
            };
    private static final int[] SELECTED_PRESSED_STATE =
            new int[] {
                    android.R.attr.state_selected, android.R.attr.state_pressed
            };

    private static final int[] SELECTED_STATE =
            new int[] {
                    android.R.attr.state_selected
            };
    private static final int[] ENABLED_PRESSED_STATE =
            new int[] {android.R.attr.state_enabled, android.R.attr.state_pressed};

    public static ColorStateList createColorStateList(ColorStateList rippleColor) {
        // Entries are matched in order, so selected wins over focused, and StateSet.NOTHING as the
        // last entry acts as the fallback for every other state.
        int[][] states = new int[3][];
        int[] colors = new int[3];
        states[0] = SELECTED_STATE;
        // The selected entry takes the source's selected-and-pressed color, and the fallback takes
        // its pressed color, so a plain ripple shows the pressed shade.
        colors[0] = resolveColor(rippleColor, SELECTED_PRESSED_STATE);
        states[1] = FOCUSED_STATE;
        colors[1] = resolveColor(rippleColor, FOCUSED_STATE);
        states[2] = StateSet.NOTHING;
        colors[2] = resolveColor(rippleColor, PRESSED_STATE);
        return new ColorStateList(states, colors);
    }

    /**
     * Resolves the color for the given states, with its alpha doubled and capped at 255.
     */
    private static int resolveColor(ColorStateList tintColor, int[] stateSet) {
        int color = 0;
        if (tintColor != null) {
            color = tintColor.getColorForState(stateSet, tintColor.getDefaultColor());
        }
        // Example: an alpha of 0x40 (64) becomes 128, while 0x90 (144) would double to 288 and is
        // capped at 255. A null source yields color 0, which stays fully transparent.
        return ColorUtils.setAlphaComponent(color, Math.min(Color.alpha(color) * 2, 255));
    }

    /**
     * Creates an oval ripple drawable inset on every side by the given amount.
     */
    public static Drawable createRipple(Context context, int rippleCornerRadius) {
        return RippleFactory.createRippleDrawable(context, rippleCornerRadius);
    }


    public static final int NONE = 0;

    //Do not instantiate.
    private RippleUtils() {
    }

    /**
     * Example: {state_enabled, state_pressed} returns true, while {state_pressed} alone or
     * {state_enabled} alone returns false; the order of entries does not matter.
     */
    public static boolean hasEnabledActiveState(int[] state) {
        boolean enabled = false;
        boolean active = false;
        for (int s : state) {
            if (s == android.R.attr.state_enabled) {
                enabled = true;
            } else if (s == android.R.attr.state_focused
                    || s == android.R.attr.state_pressed
                    || s == android.R.attr.state_hovered) {
                active = true;
            }
        }
        return enabled && active;
    }

    public static ColorStateList sanitizeRippleColor(ColorStateList rippleColor) {
        // A null input becomes a list that is transparent in every state, so callers never receive
        // null.
        if (rippleColor == null) {
            return ColorStateList.valueOf(0);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
            // warn when the default color is transparent but the enabled pressed color is not
            if (Color.alpha(rippleColor.getDefaultColor()) == 0
                    && Color.alpha(rippleColor.getColorForState(ENABLED_PRESSED_STATE, 0)) != 0) {
                Log.w(TAG, "Use a non-transparent color for the default color as it will be used to finish ripple animations.");
            }
            // Both version branches return the input unchanged; only the API 22 to 27 range adds
            // the check above.
            return rippleColor;
        } else {
            return rippleColor;
        }
    }

    /**
     * Builds the ripple drawable, colored with the theme's colorControlHighlight when it resolves.
     */
    private static final class RippleFactory {

        private static Drawable createRippleDrawable(Context context, int rippleCornerRadius) {
            InsetDrawable rippleDrawable;
            // The white oval is passed as the RippleDrawable mask below, so it limits where the
            // ripple spreads rather than being drawn as visible content.
            GradientDrawable maskDrawable = new GradientDrawable();
            maskDrawable.setColor(0xffffffff);
            maskDrawable.setShape(GradientDrawable.OVAL);
            rippleDrawable = new InsetDrawable(maskDrawable, rippleCornerRadius, rippleCornerRadius, rippleCornerRadius, rippleCornerRadius);
            ColorStateList color = ColorStateList.valueOf(Color.TRANSPARENT);

            ColorStateList colorControlHighlightColor;
            TypedValue outValue = AttrResolver.resolve(context, R.attr.colorControlHighlight);
            if (outValue != null) {
                // A resource id means the attribute points to a color resource, possibly a state
                // list; otherwise the raw data is taken as a literal color.
                if (outValue.resourceId != 0) {
                    colorControlHighlightColor = ContextCompat.getColorStateList(context, outValue.resourceId);
                } else {
                    colorControlHighlightColor = ColorStateList.valueOf(outValue.data);
                }
            } else {
                colorControlHighlightColor = null;
            }
            // If the attribute does not resolve, the ripple keeps the transparent default and
            // stays invisible.
            if (colorControlHighlightColor != null) {
                color = colorControlHighlightColor;
            }
            // The content is null, so the drawable shows nothing until a ripple is triggered.
            return new RippleDrawable(color, null, rippleDrawable);
        }
    }
}
