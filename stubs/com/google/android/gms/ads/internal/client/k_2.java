// Stand-in for the Google Mobile Ads SDK's client API (not served), built by the app's
// SdkSettingsHolder. It makes the rewarded ads in process instead of in the Play services ads
// module.
package com.google.android.gms.ads.internal.client;

import android.content.Context;

import adbinder.ClientConfig;
import adbinder.ConfigReader;
import ads.binder.RewardedAd;

public final class k_2 {

    public k_2(k0_2 adManagerCreator, j0_2 adLoaderCreator, h0 rewardedCreator, ClientConfig config,
            ConfigReader flags) {
    }

    public RewardedAd createRewardedAd(Context context, String adUnitId) {
        return new RewardedAdStandIn();
    }
}
