package adbinder;

import android.os.IBinder;

import ads.binder.OfflineCallback;

/**
 * Finds the adapter creator behind a binder.
 */
public final class OfflineCallbackHolder {

    private OfflineCallbackHolder() {
    }

    /**
     * Returns the creator a binder of this process stands for, or null for any other binder.
     */
    public static OfflineCallback asInterface(IBinder binder) {
        return binder instanceof OfflineCallback ? (OfflineCallback) binder : null;
    }
}
