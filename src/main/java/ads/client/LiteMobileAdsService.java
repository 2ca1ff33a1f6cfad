/*
 * An ad service that can't load ads. It keeps only the ad listener. loadAd logs an error and
 * returns false, then reports the failure through a task posted to the main handler. The other
 * setters and lifecycle calls do nothing, and its getters return null.
 */
package ads.client;

import com.google.android.gms.ads.internal.client.zzl;
import com.google.android.gms.ads.internal.client.zzq;

import ads.binder.AppEventListener;
import ads.binder.AdsLogger;
import adbinder.MainHandler;
import com.google.android.gms.dynamic.IObjectWrapper;

public final class LiteMobileAdsService extends BaseAdsService {

    /**
     * Set by setAdListener and read through getListener by the posted failure task when it runs;
     * may be null.
     */
    private AdListener listener;

    @Override
    public final zzq getAdSize() {
        return null;
    }

    @Override
    public final void setAdSize(zzq adSize) {
    }

    @Override
    public final void setAdListener(AdListener adListener) {
        this.listener = adListener;
    }

    @Override
    public final boolean loadAd(zzl request) {
        AdsLogger.error(
                "This app is using a lightweight version of the Google Mobile Ads SDK that requires the latest Google Play"
                        + " services to be installed, but Google Play services is either missing or out of date.");
        // The failure notice is posted, not sent directly. When loadAd runs on the main thread,
        // the caller therefore gets false back before any listener event.
        MainHandler.handler.post(new FailedLoadNotifierB(this));
        return false;
    }

    /**
     * Static so the posted task can read the private listener at the time it runs; a listener set
     * after loadAd but before the task runs is the one used.
     */
    static AdListener getListener(LiteMobileAdsService service) {
        return service.listener;
    }

    @Override
    public final void destroy() {
    }

    @Override
    public final void setAppEventListener(AppEventListener appEventListener) {
    }

    @Override
    public final void setEnabled(boolean z) {
    }

    @Override
    public final void pause() {
    }

    @Override
    public final void setListenerAdapter(AdListenerAdapter adListenerAdapter) {
    }

    @Override
    public final void loadAdWithCallback(zzl request, LoadCallbackAdapter loadCallbackAdapter) {
    }

    @Override
    public final void setWrapper(IObjectWrapper objectWrapper) {
    }

    @Override
    public final IObjectWrapper getWrapper() {
        return null;
    }

    @Override
    public final VideoOptions getVideoOptions() {
        return null;
    }

    @Override
    public final void resume() {
    }

    @Override
    public final void setListenerForwarder(AdListenerForwarder adListenerForwarder) {
    }

    @Override
    public final void stopLoading() {
    }

    @Override
    public final void setAdClickListener(AdClickListenerStub adClickListenerStub) {
    }
}
