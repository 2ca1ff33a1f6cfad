package broadcast;

import android.content.Context;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Broadcasts that stay inside the app's process.
 */
public final class LocalBroadcaster {

    public static LocalBroadcastManager getInstance(final Context context) {
        return LocalBroadcastManager.getInstance(context);
    }
}
