/*
 * Declares the cross-process contract for an ad loader: setters for size, listeners, immersive
 * mode, icon cache and an object wrapper, lifecycle calls (pause, resume, stop, destroy), and two
 * ways to start a load. Every method can throw RemoteException, so each caller has to handle a
 * failed binder call.
 */
package ads.client;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.ads.internal.client.zzl;
import com.google.android.gms.ads.internal.client.zzq;

import ads.binder.IconCache;
import com.google.android.gms.dynamic.IObjectWrapper;

public interface AdLoaderService extends IInterface {
   void setAdListenerForwarder(AdListenerForwarder adListenerForwarder) throws RemoteException;
   void setAdSize(zzq adSizeParcel) throws RemoteException;
   void setAdListener(AdListener adListener) throws RemoteException;
   void setAdMetadataListener(AdMetadataListener adMetadataListener) throws RemoteException;
   void setImmersiveMode(boolean immersiveMode) throws RemoteException;
   void setIconCache(IconCache iconCache) throws RemoteException;
   void setAdClickListener(AdClickListenerStub adClickListener) throws RemoteException;
   void destroy() throws RemoteException;
   zzq getAdSize() throws RemoteException;
   void pause() throws RemoteException;
   /**
    * Returns a boolean directly, unlike loadAdWithCallback below, which hands the outcome to a
    * LoadCallbackAdapter instead.
    */
   boolean loadAd(zzl adRequestParcel) throws RemoteException;
   IObjectWrapper getAdFrame() throws RemoteException;
   void resume() throws RemoteException;
   void loadAdWithCallback(zzl adRequestParcel, LoadCallbackAdapter loadCallbackAdapter) throws RemoteException;
   VideoController getVideoController() throws RemoteException;
   void stop() throws RemoteException;
   void setObjectWrapper(IObjectWrapper objectWrapper) throws RemoteException;
}
