/*
 * Writes error and warning entries to the Android log. Every method passes the throwable on, so
 * its stack trace is logged with the message.
 */
package logging;

import android.util.Log;

/**
 * Error log of the app: each call writes the tag, the message and the stack trace of the cause.
 */
public final class Logger {

    public static void error(final String tag, final String msg, final Throwable cause) {
        Log.e(tag, msg, cause);
    }

    /**
     * Without a message, the throwable's string form becomes the message, or "null" when cause is
     * null.
     */
    public static void error(final String tag, final Throwable cause) {
        Log.e(tag, String.valueOf(cause), cause);
    }

    public static void logError(final String tag, final String msg, final Throwable cause) {
        Log.e(tag, msg, cause);
    }

    public static void logError(final String tag, final Throwable cause) {
        Log.e(tag, String.valueOf(cause), cause);
    }

    public static void logException(final String tag, final Throwable cause) {
        Log.e(tag, String.valueOf(cause), cause);
    }

    public static void exception(final String tag, final Throwable cause) {
        Log.e(tag, String.valueOf(cause), cause);
    }

    /**
     * The only method that logs at warning level rather than error.
     */
    public static void warn(final String tag, final Throwable cause) {
        Log.w(tag, String.valueOf(cause), cause);
    }
}
