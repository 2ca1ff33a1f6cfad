/*
 * Groups the factory calls that produce the client's remote ad objects: loader services, native
 * and generic loader builders, rewarded ads, offline utilities, an app context, event callbacks
 * and a signal marker holder. Three factories return an AdLoaderService, and two of them also take
 * an OfflineCallback creator.
 */
package ads.client;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.ads.internal.client.zzq;

import ads.binder.AdSignalMarkerHolder;
import ads.binder.NativeAdLoaderBuilder;
import ads.binder.OfflineCallback;
import ads.binder.OfflineUtils;
import ads.binder.RewardedAd;
import com.google.android.gms.dynamic.IObjectWrapper;

/**
 * Creates remote ad objects. Each context crosses the binder as an IObjectWrapper, and every call
 * can throw RemoteException.
 */
public interface AdManagerFactory extends IInterface {
   AdLoaderService createPrimaryAdLoaderService(IObjectWrapper context, zzq adSize, String adUnitId, OfflineCallback creator) throws RemoteException;
   NativeAdLoaderBuilder createNativeAdLoaderBuilder(IObjectWrapper context, IObjectWrapper options) throws RemoteException;
   OfflineUtils createOfflineUtils(IObjectWrapper context, OfflineCallback creator) throws RemoteException;
   /**
    * Only the context is passed here, with no ad unit id or creator.
    */
   AppContext createAppContext(IObjectWrapper context) throws RemoteException;
   RewardedAd createRewardedAd(IObjectWrapper context, String adUnitId, OfflineCallback adapterCreator) throws RemoteException;
   AdLoaderService createSecondaryAdLoaderService(IObjectWrapper context, zzq adSize, String adUnitId, OfflineCallback creator) throws RemoteException;
   IAdLoaderBuilder createAdLoaderBuilder(IObjectWrapper context, String adUnitId, OfflineCallback creator) throws RemoteException;
   /**
    * Same inputs as the primary and secondary factories minus the OfflineCallback, for callers
    * that have no creator to pass.
    */
   AdLoaderService createAdLoaderServiceWithoutCallback(IObjectWrapper context, zzq adSize, String adUnitId) throws RemoteException;
   IAdEventCallbacks createAdEventCallbacks(IObjectWrapper context, OfflineCallback creator) throws RemoteException;
   AdSignalMarkerHolder createAdSignalMarkerHolder(IObjectWrapper context) throws RemoteException;
}
