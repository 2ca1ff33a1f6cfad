package ads.client;

import com.google.android.gms.ads.internal.client.zzl;

import adbinder.MainHandler;
import ads.binder.AdsLogger;
import ads.binder.RemoteStub;

/**
 * Ad loader of the lightweight SDK: every load fails, and the failure reaches the owner's listener
 * on the main thread.
 */
final class CallbackProxy extends RemoteStub implements IAdLoadedListener {
    final FullScreenCallbackAdapter owner;

    CallbackProxy(FullScreenCallbackAdapter owner) {
        super(null);
        this.owner = owner;
    }

    @Override
    public final void onAdLoaded(zzl adRequest) {
        AdsLogger.error("This app is using a lightweight version of the Google Mobile Ads SDK that requires the latest Google Play"
                + " services to be installed, but Google Play services is either missing or out of date.");
        MainHandler.handler.post(new FailedLoadNotifier(this));
    }
}
