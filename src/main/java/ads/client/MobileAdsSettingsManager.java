/*
 * A settings manager that does not really initialise. initialize logs an error and posts a task to
 * the main handler, and that task reports an empty list to the stored settings callback. The
 * identifier, context and initialisation-callback setters do nothing.
 */
package ads.client;

import android.os.RemoteException;

import java.util.Collections;

import adbinder.InitializationCallback;
import ads.binder.ListCallback;
import ads.binder.AdsLogger;
import adbinder.MainHandler;
import com.google.android.gms.dynamic.IObjectWrapper;

public final class MobileAdsSettingsManager extends MobileAdsSettingStub {

    /**
     * Written by setSettingsCallback and read by the posted task when it runs, so a callback set
     * after initialize but before the task runs is still notified.
     */
    private ListCallback settingsCallback;

    @Override
    public final void setAppIdentifier(String str) {
    }

    @Override
    public final void initialize() throws RemoteException {
        AdsLogger.error("The initialization is not processed because MobileAdsSettingsManager is not created successfully.");
        // Posting moves the notice onto the main handler's thread, after the binder call has
        // returned.
        MainHandler.handler.post(
                () -> {
                    ListCallback callback = settingsCallback;
                    if (callback != null) {
                        // RemoteException is a checked exception that a Runnable can't throw, so
                        // it is logged here.
                        try {
                            callback.onListReceived(Collections.emptyList());
                        } catch (RemoteException e) {
                            AdsLogger.warnWithCause("Could not notify onComplete event.", e);
                        }
                    }
                });
    }

    @Override
    public final void setSettingsCallback(ListCallback listCallback) throws RemoteException {
        this.settingsCallback = listCallback;
    }

    @Override
    public final void setContext(IObjectWrapper objectWrapper) throws RemoteException {
    }

    @Override
    public final void setInitializationCallback(InitializationCallback initializationCallback)
            throws RemoteException {
    }
}
