package ads.client;

import android.os.IBinder;

import ads.binder.RemoteProxy;

/**
 * No instance can exist, because the constructor's argument throws before the superclass runs.
 */
public final class ThrowingProxy extends RemoteProxy {
   ThrowingProxy() {
      super(failConstruction(), null);
   }

   // Construction always fails with a NullPointerException before the superclass runs.
   private static IBinder failConstruction() {
      throw null;
   }
}
