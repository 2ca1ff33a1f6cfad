/*
 * Loader builder stub whose only kept state is an AdListener; it accepts native options, app event
 * listeners and custom template listeners and ignores them. newCallbackProxy and getAdLoadCallback
 * each return a new CallbackProxy bound to this adapter, and Runnables such as FailedLoadNotifier
 * read the listener through getListener.
 */
package ads.client;

import android.os.RemoteException;

import com.google.android.gms.internal.ads.zzbek;

import ads.binder.AppEventListener;
import ads.binder.CustomTemplateLoadedListener;
import ads.binder.OnCustomClickListener;

public final class FullScreenCallbackAdapter extends AdLoaderBuilderStub {
   private AdListener listener;

   static AdListener getListener(FullScreenCallbackAdapter adapter) {
      return adapter.listener;
   }

   public final IAdLoadedListener newCallbackProxy() {
      return new CallbackProxy(this);
   }

   @Override
   public final void setNativeAdOptions(zzbek options) throws RemoteException {
   }

   @Override
   public final IAdLoadedListener getAdLoadCallback() throws RemoteException {
      return new CallbackProxy(this);
   }

   @Override
   public final void setAppEventListener(AppEventListener appEventListener) throws RemoteException {
   }

   @Override
   public final void addNativeAdListener(String templateId, CustomTemplateLoadedListener loadedListener, OnCustomClickListener clickListener) throws RemoteException {
   }

   /**
    * FailedLoadNotifier reads this field when it runs, so a listener set after a proxy was created
    * is still seen.
    */
   @Override
   public final void setAdListener(AdListener listener) throws RemoteException {
      this.listener = listener;
   }
}
