/*
 * Binder interface with one call that delivers a named event along with two IObjectWrapper
 * arguments.
 */
package ads.client;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface IAdEventCallbacks extends IInterface {
  void onAdEvent(String name, IObjectWrapper firstWrapper, IObjectWrapper secondWrapper) throws RemoteException;
}
