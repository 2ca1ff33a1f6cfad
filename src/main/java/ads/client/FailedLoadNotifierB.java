/*
 * Runnable that calls onAdLoadedCallback on the listener held by the LiteMobileAdsService, and
 * logs a warning on RemoteException.
 */
package ads.client;

import android.os.RemoteException;

import ads.binder.AdsLogger;

final class FailedLoadNotifierB implements Runnable {
   final LiteMobileAdsService owner;

   @Override
   public final void run() {
      // The listener is looked up only when run() executes, so it does nothing while none is set.
      if (LiteMobileAdsService.getListener(this.owner) != null) {
         try {
            LiteMobileAdsService.getListener(this.owner).onAdLoadedCallback();
         } catch (RemoteException e) {
            AdsLogger.warnWithCause("Could not notify onAdFailedToLoad event.", e);
         }
      }
   }

   FailedLoadNotifierB(LiteMobileAdsService liteMobileAdsService) {
      this.owner = liteMobileAdsService;
   }
}
