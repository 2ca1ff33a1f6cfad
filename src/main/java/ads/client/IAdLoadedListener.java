/*
 * Binder interface whose single call hands a zzl to the listener.
 */
package ads.client;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.ads.internal.client.zzl;

public interface IAdLoadedListener extends IInterface {
  void onAdLoaded(zzl adRequest) throws RemoteException;
}
