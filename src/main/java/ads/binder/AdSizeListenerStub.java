package ads.binder;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Finds the listener for ad size changes behind a binder.
 */
public final class AdSizeListenerStub {

    private AdSizeListenerStub() {
    }

    /**
     * Returns the listener a binder of this process stands for, or null for any other binder.
     */
    public static IInterface asInterface(IBinder binder) {
        return binder instanceof IInterface ? (IInterface) binder : null;
    }
}
