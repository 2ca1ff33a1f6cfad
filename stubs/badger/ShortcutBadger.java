package badger;

import android.content.Context;

/**
 * Stand-in for the ShortcutBadger library (launcher icon badges). No launcher here shows a badge:
 * a count the library would refuse (negative) is refused, any other is taken.
 */
public final class ShortcutBadger {

    public static void applyCountOrThrow(final Context context, final int badgeCount) throws ShortcutBadgeException {
        if (badgeCount < 0) {
            throw new ShortcutBadgeException("badge count < 0: " + badgeCount);
        }
    }
}
