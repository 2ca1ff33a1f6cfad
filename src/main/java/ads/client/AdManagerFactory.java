package ads.client;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.ads.internal.client.zzq;

import ads.binder.AdSignalMarkerHolder;
import ads.binder.NativeAdLoaderBuilder;
import ads.binder.OfflineCallback;
import ads.binder.OfflineUtils;
import ads.binder.RewardedAd;
import ads.wrapper.ObjectWrapper;

/**
 * Creates remote ad objects. Each context crosses the binder as an ObjectWrapper, and every call
 * can throw RemoteException.
 */
public interface AdManagerFactory extends IInterface {
   /**
    * The primary, secondary and no-callback variants all return an AdLoaderService and differ only
    * in the callback argument.
    */
   AdLoaderService createPrimaryAdLoaderService(ObjectWrapper context, zzq adSize, String adUnitId, OfflineCallback creator) throws RemoteException;
   NativeAdLoaderBuilder createNativeAdLoaderBuilder(ObjectWrapper context, ObjectWrapper options) throws RemoteException;
   OfflineUtils createOfflineUtils(ObjectWrapper context, OfflineCallback creator) throws RemoteException;
   AppContext createAppContext(ObjectWrapper context) throws RemoteException;
   RewardedAd createRewardedAd(ObjectWrapper context, String adUnitId, OfflineCallback adapterCreator) throws RemoteException;
   AdLoaderService createSecondaryAdLoaderService(ObjectWrapper context, zzq adSize, String adUnitId, OfflineCallback creator) throws RemoteException;
   IAdLoaderBuilder createAdLoaderBuilder(ObjectWrapper context, String adUnitId, OfflineCallback creator) throws RemoteException;
   AdLoaderService createAdLoaderServiceWithoutCallback(ObjectWrapper context, zzq adSize, String adUnitId) throws RemoteException;
   IAdEventCallbacks createAdEventCallbacks(ObjectWrapper context, OfflineCallback creator) throws RemoteException;
   AdSignalMarkerHolder createAdSignalMarkerHolder(ObjectWrapper context) throws RemoteException;
}
