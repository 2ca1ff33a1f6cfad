/*
 * Interface through which a caller configures a loader with options and several listener types and
 * obtains its load callback. Each method can throw RemoteException, so an implementation may sit
 * across a binder.
 */
package ads.client;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.internal.ads.zzbek;

import ads.binder.AppEventListener;
import ads.binder.CustomTemplateLoadedListener;
import ads.binder.OnCustomClickListener;

public interface IAdLoaderBuilder extends IInterface
{
    public void setNativeAdOptions(zzbek options) throws RemoteException;

    IAdLoadedListener getAdLoadCallback() throws RemoteException;

    public void setAppEventListener(AppEventListener listener) throws RemoteException;

    /**
     * Registers a loaded listener and a click listener together under one string id.
     */
    public void addNativeAdListener(String id, CustomTemplateLoadedListener loadedListener, OnCustomClickListener clickListener)
            throws RemoteException;

    public void setAdListener(AdListener listener) throws RemoteException;

}
