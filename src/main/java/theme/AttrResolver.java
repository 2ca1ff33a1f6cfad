package theme;

import android.content.Context;
import android.util.TypedValue;

/**
 * Looks up a theme attribute of the context.
 */
public final class AttrResolver {

    /**
     * Returns the attribute's value, or null when the theme does not set it.
     */
    public static TypedValue resolve(final Context context, final int attr) {
        final TypedValue value = new TypedValue();
        return context.getTheme().resolveAttribute(attr, value, true) ? value : null;
    }
}
