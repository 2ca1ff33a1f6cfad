package ads.binder;

import android.os.RemoteException;

/**
 * Receives the app events an ad sends: a name and its data.
 */
public interface IconCache {
    void onAppEvent(String name, String data) throws RemoteException;
}
