package ads;

import app.renlarel.InterstitialAdManager;
import reward.RewardItem;
import reward.RewardListener;

/**
 * Hands the reward of a shown ad to the manager that showed it.
 */
public final class RewardEarnedListener implements RewardListener {
    private final InterstitialAdManager manager;

    public RewardEarnedListener(InterstitialAdManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onUserEarnedReward(RewardItem reward) {
        InterstitialAdManager.notifyResult(manager, reward);
    }
}
