/*
 * Decodes IFullScreenContentCallback transactions and forwards them to AdListenerForwarder
 * methods. Code 1 carries a zze error, and codes 2 to 5 take no arguments and map to closed,
 * loaded, impression and clicked.
 */
package ads.client;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.ads.internal.client.zze;

import ads.binder.ParcelUtils;
import ads.binder.RemoteStub;

public abstract class FullScreenCallbackStub extends RemoteStub implements FullScreenCallback {
   @Override
   protected final boolean onTransact(int code, Parcel data, Parcel reply) throws RemoteException {
      boolean result = true;
      switch(code) {
      case 1:
         // The error is read with zze.CREATOR, then a check for trailing data runs before the
         // listener is called.
         zze error = (zze)ParcelUtils.readParcelable(data, zze.CREATOR);
         ParcelUtils.enforceNoDataAvail(data);
         ((AdListenerForwarder)this).onAdFailed(error);
         reply.writeNoException();
         break;
      case 2:
         ((AdListenerForwarder)this).onAdClosed();
         reply.writeNoException();
         break;
      case 3:
         ((AdListenerForwarder)this).onAdLoaded();
         reply.writeNoException();
         break;
      case 4:
         ((AdListenerForwarder)this).onAdImpression();
         reply.writeNoException();
         break;
      case 5:
         ((AdListenerForwarder)this).onAdClicked();
         reply.writeNoException();
         break;
      // Any other code returns false and writes no reply.
      default:
         result = false;
      }

      return result;
   }

   public FullScreenCallbackStub() {
      super("com.google.android.gms.ads.internal.client.IFullScreenContentCallback");
   }
}
