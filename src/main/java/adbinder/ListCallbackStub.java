package adbinder;

import android.os.IBinder;

import ads.binder.ListCallback;

/**
 * Finds the list callback behind a binder.
 */
public final class ListCallbackStub {

    private ListCallbackStub() {
    }

    /**
     * Returns the callback a binder of this process stands for, or null for any other binder.
     */
    public static ListCallback asInterface(IBinder binder) {
        return binder instanceof ListCallback ? (ListCallback) binder : null;
    }
}
