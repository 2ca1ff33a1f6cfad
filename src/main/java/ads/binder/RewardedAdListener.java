package ads.binder;

import android.os.IInterface;
import android.os.RemoteException;

import reward.RewardItem;

/**
 * Told when the user has earned the reward of a rewarded ad that was shown.
 */
public interface RewardedAdListener extends IInterface {
    void onUserEarnedReward(RewardItem reward) throws RemoteException;
}
