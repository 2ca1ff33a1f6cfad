/*
 * Builds the request parcel from the options, asks the SDK's ads config for a RewardedAd, and
 * wraps it in a LoadedRewardedAd held by a LoadCallbackAdapter before loading. LoadComplete
 * reports a finished remote load through that adapter's onAdLoaded; a RemoteException from loadAd
 * is logged and reported as a failure with code 0.
 */
package adcore;

import android.content.Context;
import android.os.RemoteException;

import com.google.android.gms.ads.internal.client.zze;
import com.google.android.gms.ads.internal.client.zzl;

import ads.binder.AdsLogger;
import ads.binder.RemoteStub;
import ads.binder.RewardedAd;
import ads.binder.RewardedAdCallback;
import ads.callback.LoadCallback;
import ads.client.AdRequestBuilder;
import ads.client.AdRequestOptions;
import ads.client.LoadCallbackAdapter;
import ads.client.SdkSettingsHolder;

/**
 * Loads a rewarded ad for one ad unit. The callback gets the loaded ad as a LoadedRewardedAd, or the
 * error when the ads service cannot be reached.
 */
public final class RewardedAdLoader {
    private final Context context;
    private final String adUnitId;

    public RewardedAdLoader(Context context, String adUnitId) {
        this.context = context;
        this.adUnitId = adUnitId;
    }

    public final void load(AdRequestOptions request, LoadCallback callback) {
        zzl requestParcel = AdRequestBuilder.buildAdRequest(context, request);
        RewardedAd rewardedAd = SdkSettingsHolder.getAdsConfig().createRewardedAd(context, adUnitId);
        // The adapter is given the LoadedRewardedAd before the load starts, so the object it holds
        // is the one wrapping this rewardedAd.
        LoadCallbackAdapter result = new LoadCallbackAdapter(callback, new LoadedRewardedAd(rewardedAd));
        try {
            rewardedAd.loadAd(requestParcel, new LoadComplete(result));
        } catch (RemoteException e) {
            AdsLogger.warnException(e);
            // The failure uses code 0, message "Internal error." and the ads package as domain.
            result.onAdFailedToLoad(new zze(0, "Internal error.", "com.google.android.gms.ads", null, null));
        }
    }

    private static final class LoadComplete extends RemoteStub implements RewardedAdCallback {
        private final LoadCallbackAdapter result;

        LoadComplete(LoadCallbackAdapter result) {
            super(null);
            this.result = result;
        }

        @Override
        public final void onComplete() {
            result.onAdLoaded();
        }
    }
}
