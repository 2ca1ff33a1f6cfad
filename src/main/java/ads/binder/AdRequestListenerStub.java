package ads.binder;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Finds the listener for ad manager ad requests behind a binder.
 */
public final class AdRequestListenerStub {

    private AdRequestListenerStub() {
    }

    /**
     * Returns the listener a binder of this process stands for, or null for any other binder.
     */
    public static IInterface asInterface(IBinder binder) {
        return binder instanceof IInterface ? (IInterface) binder : null;
    }
}
