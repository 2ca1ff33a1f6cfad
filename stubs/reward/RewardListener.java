// Stand-in for the Google Mobile Ads SDK's OnUserEarnedRewardListener (not served), under the name
// the app's code uses.
package reward;

public interface RewardListener {
    void onUserEarnedReward(RewardItem reward);
}
