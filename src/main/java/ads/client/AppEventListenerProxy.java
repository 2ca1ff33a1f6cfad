/*
 * Client-side proxy that sends AppEventListener calls over the given binder under the
 * IAppEventListener descriptor.
 */
package ads.client;

import android.os.IBinder;

import ads.binder.AppEventListener;
import ads.binder.RemoteProxy;

public final class AppEventListenerProxy extends RemoteProxy implements AppEventListener {
   AppEventListenerProxy(IBinder remote) {
      super(remote, "com.google.android.gms.ads.internal.client.IAppEventListener");
   }
}
