package adbinder;

import android.os.Handler;
import android.os.Looper;

/**
 * Holds the handler that runs ads callbacks on the main thread.
 */
public final class MainHandler {
    public static final Handler handler = new Handler(Looper.getMainLooper());
}
