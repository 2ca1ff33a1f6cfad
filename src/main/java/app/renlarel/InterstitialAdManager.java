/*
 * Holds at most one loaded rewarded ad and reports every outcome through a single UpdateListener.
 * The constructor starts the first load. A successful load stores the ad and reports status 0 with
 * the ad, and a failure reports status 195 with a message. showAd shows the stored ad once, clears
 * it, and starts loading the next one at once. An earned reward comes back through notifyResult as
 * status 0 with its amount.
 */
package app.renlarel;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.common.internal.Preconditions;

import adcore.RewardedAdLoader;
import aderrors.AdError;
import ads.AdPresenter;
import ads.RewardEarnedListener;
import ads.RewardedAdLoadTask;
import ads.binder.AdsLogger;
import ads.callback.LoadCallback;
import ads.client.AdRequestBuilder2;
import adrequest.RequestWrapper;
import app.call.ui.UpdateListener;
import reward.RewardItem;

public final class InterstitialAdManager {
    /**
     * This flag is true from the start of a load until either load callback fires, and any reload
     * or showAd request made meanwhile starts no second load.
     */
    private boolean loading;
    private AdPresenter ad = null;
    private final Context context;
    private UpdateListener callback;

    public InterstitialAdManager(Context context, UpdateListener callback) {
        this.context = context;
        this.callback = callback;
        com.google.android.gms.ads.internal.client.g0.c().h(context);
        loadAd();
    }

    /**
     * Reports an earned reward as status 0, sending the reward amount as data rather than the ad.
     */
    public static void notifyResult(InterstitialAdManager manager, RewardItem reward) {
        manager.callback.onUpdate(0, reward.getAmount());
    }

    private void loadAd() {
        if (!loading) {
            loading = true;
            Context context = this.context;
            RequestWrapper request = new RequestWrapper(new AdRequestBuilder2());
            LoadCallback loadCallback = new LoadCallback() {
                @Override
                public final void onAdFailedToLoad(AdError error) {
                    InterstitialAdManager.this.loading = false;
                    error.toString();
                    InterstitialAdManager.this.callback.onUpdate(195, "onRewardedVideoAdFailedToLoad");
                }

                @Override
                public final void onAdLoaded(Object o) {
                    AdPresenter loadedAd = (AdPresenter) o;
                    InterstitialAdManager.this.loading = false;
                    InterstitialAdManager.this.ad = loadedAd;
                    InterstitialAdManager.this.callback.onUpdate(0, InterstitialAdManager.this.ad);
                }
            };
            Preconditions.checkNotNull(context, "Context cannot be null.");
            // Every load must start on the main thread, because this check throws otherwise, and
            // it covers calls from the constructor, reload and showAd.
            Preconditions.checkMainThread();
            q6.q_2.a(context);
            if ((Boolean) q6.w_2.i.c()) {
                q6.l_2 flag = q6.q_2.l;
                if ((Boolean) l5.e_2.c().b(flag)) {
                    // When both flags are on, the load is handed to a background thread and the
                    // method returns, so only one load path ever runs.
                    AsyncTask.THREAD_POOL_EXECUTOR.execute(new RewardedAdLoadTask(context, request, loadCallback));
                    return;
                }
            }
            AdsLogger.debug("Loading on UI thread");
            new RewardedAdLoader(context, "ca-app-pub-0000000000000000/0000000000").load(request.unwrap(), loadCallback);
        }
    }

    public final boolean isAdLoaded() {
        return this.ad != null;
    }

    public final void reload() {
        this.loadAd();
    }

    public final void showAd(Activity activity) {
        AdPresenter ad = this.ad;
        if (ad != null) {
            ad.show(activity, new RewardEarnedListener(this));
            // The ad is cleared before reloading, so isAdLoaded turns false and the same ad cannot
            // be shown twice until onAdLoaded stores a new one.
            this.ad = null;
            this.loadAd();
        }

    }
}
