package app.renlarel;

import android.app.Activity;
import android.content.Context;

import ads.RewardEarnedListener;
import app.call.ui.UpdateListener;
import com.velbetro.sayhi.UpdateResultCallback;

import ads.binder.h5_2;
import ads.binder.o5_2;
import ads.binder.s5_2;

/**
 * Holds at most one loaded ad. The loading flag keeps a second request from starting while one is
 * in flight.
 */
public final class InterstitialAdManager {
    private boolean loading;
    private s5.a_2 ad = null;
    private final Context context;
    private UpdateListener callback;

    public InterstitialAdManager(Context context, UpdateResultCallback callback) {
        this.context = context;
        this.callback = callback;
        com.google.android.gms.ads.internal.client.g0.c().h(context);
        loadAd();
    }

    /**
     * Reports the reward's value with status 0, the same status a successful load uses. Listeners
     * cannot tell the two apart by status alone.
     */
    public static void notifyResult(InterstitialAdManager manager, androidx.lifecycle.r_2 reward) {
        manager.callback.onUpdate(0, reward.c());
    }

    private void loadAd() {
        // Both load callbacks clear loading, so a later reload can start again.
        if (!loading) {
            loading = true;
            Context context = this.context;
            g5.c_2 request = new g5.c_2.a_2().c();
            n5.b_2 loadCallback = new n5.b_2() {
                @Override
                public final void d(g5.g_2 error) {
                    InterstitialAdManager.this.loading = false;
                    error.toString();
                    // A failed load reports status 195 with a fixed message and leaves the ad
                    // field unchanged.
                    InterstitialAdManager.this.callback.onUpdate(195, "onRewardedVideoAdFailedToLoad");
                }

                @Override
                public final void e(Object o) {
                    s5.a_2 loadedAd = (s5.a_2) o;
                    InterstitialAdManager.this.loading = false;
                    InterstitialAdManager.this.ad = loadedAd;
                    // A successful load stores the ad and passes it as the update data.
                    InterstitialAdManager.this.callback.onUpdate(0, InterstitialAdManager.this.ad);
                }
            };
            d6.f.i(context, "Context cannot be null.");
            d6.f.d();
            q6.q_2.a(context);
            if ((Boolean) q6.w_2.i.c()) {
                q6.l_2 flag = q6.q_2.l;
                if ((Boolean) l5.e_2.c().b(flag)) {
                    // When both flags are on, the load is handed to o5_2.b and the method returns,
                    // so only one load path ever runs.
                    o5_2.b.execute(new s5.b_2(context, request, loadCallback));
                    return;
                }
            }
            // Otherwise the load starts directly on the calling thread.
            s5_2.b("Loading on UI thread");
            new h5_2(context, "ca-app-pub-0000000000000000/0000000000").b(request.a(), loadCallback);
        }
    }

    public final boolean isAdLoaded() {
        return this.ad != null;
    }

    public final void reload() {
        this.loadAd();
    }

    /**
     * A loaded ad is shown once. It is cleared and a new load starts right away, so isAdLoaded is
     * false until that load succeeds. Nothing happens when no ad is loaded.
     */
    public final void showAd(Activity activity) {
        s5.a_2 ad = this.ad;
        if (ad != null) {
            ad.a(activity, new RewardEarnedListener(this));
            this.ad = null;
            this.loadAd();
        }

    }
}
