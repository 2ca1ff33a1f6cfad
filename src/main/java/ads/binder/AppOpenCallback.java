/*
 * Declares a binder interface with one call that passes a zze value to the other side.
 */
package ads.binder;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.ads.internal.client.zze;

public interface AppOpenCallback extends IInterface {
    void onAdLoaded(zze zze) throws RemoteException;
}
