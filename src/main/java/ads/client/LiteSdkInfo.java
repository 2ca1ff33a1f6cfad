/*
 * A binder interface that asks the remote side for a zzen version object and an adapter-creator
 * callback.
 */
package ads.client;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.ads.internal.client.zzen;

import ads.binder.OfflineCallback;

public interface LiteSdkInfo extends IInterface {
    zzen getLiteSdkVersion() throws RemoteException;

    OfflineCallback getAdapterCreator() throws RemoteException;
}
