package ads.binder;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Finds the callback for loaded instream ads behind a binder.
 */
public final class InstreamAdLoadCallbackStub {

    private InstreamAdLoadCallbackStub() {
    }

    /**
     * Returns the listener a binder of this process stands for, or null for any other binder.
     */
    public static IInterface asInterface(IBinder binder) {
        return binder instanceof IInterface ? (IInterface) binder : null;
    }
}
