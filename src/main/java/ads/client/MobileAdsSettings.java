/*
 * A binder interface for the ads settings manager: initialisation, an app identifier, a wrapped
 * context, an initialisation callback and a settings callback. Each method can throw
 * RemoteException across the process boundary.
 */
package ads.client;

import android.os.IInterface;
import android.os.RemoteException;

import adbinder.InitializationCallback;
import ads.binder.ListCallback;
import com.google.android.gms.dynamic.IObjectWrapper;

public interface MobileAdsSettings extends IInterface {
    void initialize() throws RemoteException;

    void setAppIdentifier(String applicationId) throws RemoteException;

    void setContext(IObjectWrapper context) throws RemoteException;

    void setInitializationCallback(InitializationCallback initializationCallback) throws RemoteException;

    void setSettingsCallback(ListCallback listCallback) throws RemoteException;
}
