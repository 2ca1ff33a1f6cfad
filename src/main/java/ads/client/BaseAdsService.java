/*
 * Declares, as abstract methods, every call an ad manager stub must answer, so a concrete subclass
 * supplies all of the behavior on top of RemoteStub. Each method is declared to throw
 * RemoteException, so callers must be ready for that failure on every call.
 */
package ads.client;

import android.os.RemoteException;

import com.google.android.gms.ads.internal.client.zzl;
import com.google.android.gms.ads.internal.client.zzq;
import com.google.android.gms.dynamic.IObjectWrapper;

import ads.binder.AppEventListener;
import ads.binder.RemoteStub;

/**
 * Receiving side of an ad manager: the calls an ad view or full-screen ad makes on it.
 */
public abstract class BaseAdsService extends RemoteStub {

    /**
     * Protected, so only subclasses create one, and each of them starts RemoteStub with a null
     * argument.
     */
    protected BaseAdsService() {
        super(null);
    }

    public abstract zzq getAdSize() throws RemoteException;

    public abstract void setAdSize(zzq adSize) throws RemoteException;

    /**
     * Three distinct listener types can be set here: AdListener, AdListenerAdapter and
     * AdListenerForwarder, each through its own setter.
     */
    public abstract void setAdListener(AdListener adListener) throws RemoteException;

    /**
     * Gives a boolean result directly, while loadAdWithCallback below reports through the adapter
     * it is given.
     */
    public abstract boolean loadAd(zzl request) throws RemoteException;

    public abstract void destroy() throws RemoteException;

    public abstract void setAppEventListener(AppEventListener appEventListener) throws RemoteException;

    public abstract void setEnabled(boolean enabled) throws RemoteException;

    public abstract void pause() throws RemoteException;

    public abstract void setListenerAdapter(AdListenerAdapter adListenerAdapter) throws RemoteException;

    public abstract void loadAdWithCallback(zzl request, LoadCallbackAdapter loadCallbackAdapter) throws RemoteException;

    /**
     * setWrapper and getWrapper form a setter and getter pair over an IObjectWrapper.
     */
    public abstract void setWrapper(IObjectWrapper objectWrapper) throws RemoteException;

    public abstract IObjectWrapper getWrapper() throws RemoteException;

    public abstract VideoOptions getVideoOptions() throws RemoteException;

    public abstract void resume() throws RemoteException;

    public abstract void setListenerForwarder(AdListenerForwarder adListenerForwarder) throws RemoteException;

    public abstract void stopLoading() throws RemoteException;

    public abstract void setAdClickListener(AdClickListenerStub adClickListenerStub) throws RemoteException;
}
