package ads.client;

import android.os.RemoteException;

import ads.binder.Logger;

/**
 * Same as FailedLoadNotifier, but it reads the listener directly from a LiteMobileAdsService.
 */
final class FailedLoadNotifierB implements Runnable {
   final LiteMobileAdsService owner;

   @Override
   public final void run() {
      if (LiteMobileAdsService.getListener(this.owner) != null) {
         try {
            LiteMobileAdsService.getListener(this.owner).onAdLoadedCallback();
         } catch (RemoteException e) {
            // The failure is logged and not rethrown, so the runnable always completes.
            Logger.warnWithCause("Could not notify onAdFailedToLoad event.", e);
         }
      }
   }

   FailedLoadNotifierB(LiteMobileAdsService liteMobileAdsService) {
      this.owner = liteMobileAdsService;
   }
}
