/*
 * Receiving side of the IAppEventListener binder interface. asInterface returns the local object
 * when the binder belongs to this process and wraps it in an AppEventListenerProxy otherwise, and
 * onTransact decodes incoming calls.
 */
package ads.client;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import ads.binder.AppEventListener;
import ads.binder.IconCache;
import ads.binder.ParcelUtils;
import ads.binder.RemoteStub;

public abstract class AppEventListenerStub extends RemoteStub implements AppEventListener {
   public static AppEventListener asInterface(IBinder binder) {
      IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.ads.internal.client.IAppEventListener");
      return localInterface instanceof AppEventListener ? (AppEventListener) localInterface : new AppEventListenerProxy(binder);
   }

   @Override
   protected final boolean onTransact(int code, Parcel data, Parcel reply) throws RemoteException {
      boolean b = true;
      switch (code) {
         case 1:
            // The name and the value must be read in the order the sender wrote them, and
            // enforceNoDataAvail runs before dispatch.
            String eventName = data.readString();
            String eventValue = data.readString();
            ParcelUtils.enforceNoDataAvail(data);
            ((IconCache) this).onAppEvent(eventName, eventValue);
            reply.writeNoException();
            break;
         // Any unknown code returns false and writes no reply.
         default:
            b = false;
      }
      return b;
   }

   public AppEventListenerStub() {
      super("com.google.android.gms.ads.internal.client.IAppEventListener");
   }
}
