package ads.client;

import android.os.IInterface;
import android.os.RemoteException;

import ads.wrapper.ObjectWrapper;

/**
 * Binder-facing callback that reports a named event with two wrapped objects.
 */
public interface IAdEventCallbacks extends IInterface {
  void onAdEvent(String name, ObjectWrapper firstWrapper, ObjectWrapper secondWrapper) throws RemoteException;
}
