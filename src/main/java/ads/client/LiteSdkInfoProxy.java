package ads.client;

import android.os.IBinder;

import com.google.android.gms.ads.internal.client.zzen;

import ads.binder.OfflineCallback;
import ads.binder.RemoteProxy;

public final class LiteSdkInfoProxy extends RemoteProxy implements LiteSdkInfo {
    /**
     * Package-private; LiteSdkInfoStub.asInterface creates it when the binder has no local
     * LiteSdkInfo.
     */
    LiteSdkInfoProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.client.ILiteSdkInfo");
    }

    // This proxy does not implement the remote calls.
    @Override
    public final zzen getLiteSdkVersion() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final OfflineCallback getAdapterCreator() {
        throw new UnsupportedOperationException();
    }
}
