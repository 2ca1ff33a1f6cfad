package ads.binder;

import android.os.IBinder;

/**
 * Finds the click listener of a custom template ad behind a binder.
 */
public final class OnCustomClickListenerStub {

    private OnCustomClickListenerStub() {
    }

    /**
     * Returns the listener a binder of this process stands for, or null for any other binder.
     */
    public static OnCustomClickListener asInterface(IBinder binder) {
        return binder instanceof OnCustomClickListener ? (OnCustomClickListener) binder : null;
    }
}
