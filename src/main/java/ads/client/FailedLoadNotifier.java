/*
 * Runnable that calls onAdLoadedCallback on the listener held by the owning proxy's adapter, and
 * logs a warning if the remote call throws.
 */
package ads.client;

import android.os.RemoteException;

import ads.binder.AdsLogger;

final class FailedLoadNotifier implements Runnable {
   final CallbackProxy owner;

   @Override
   public final void run() {
      // The listener is read when run() executes, so it does nothing if none has been set by then.
      if (FullScreenCallbackAdapter.getListener(this.owner.owner) != null) {
         try {
            FullScreenCallbackAdapter.getListener(this.owner.owner).onAdLoadedCallback();
         } catch (RemoteException e) {
            AdsLogger.warnWithCause("Could not notify onAdFailedToLoad event.", e);
         }
      }
   }

   FailedLoadNotifier(CallbackProxy callbackProxy) {
      this.owner = callbackProxy;
   }
}
