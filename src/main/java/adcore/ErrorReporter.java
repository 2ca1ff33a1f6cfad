package adcore;

import android.content.Context;

import ads.binder.AdsLogger;

/**
 * Reports errors the ads code caught, under the name of the call that failed.
 */
public final class ErrorReporter {
    private static final ErrorReporter instance = new ErrorReporter();

    private ErrorReporter() {
    }

    public static ErrorReporter forContext(Context context) {
        return instance;
    }

    public final void report(String eventName, Throwable error) {
        AdsLogger.errorWithCause(eventName, error);
    }
}
