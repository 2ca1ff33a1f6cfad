package badger;

/**
 * Stand-in for the ShortcutBadger library's ShortcutBadgeException: thrown when the launcher
 * badge cannot be set.
 */
public class ShortcutBadgeException extends Exception {

    public ShortcutBadgeException(final String message) {
        super(message);
    }
}
