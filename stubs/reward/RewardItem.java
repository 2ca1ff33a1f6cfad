// Stand-in for the Google Mobile Ads SDK's RewardItem (not served), under the package the app's
// code names: the amount a rewarded ad grants.
package reward;

public interface RewardItem {
    int getAmount();
}
