package ads.binder;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Told when a rewarded ad has finished loading.
 */
public interface RewardedAdCallback extends IInterface {
    void onComplete() throws RemoteException;
}
