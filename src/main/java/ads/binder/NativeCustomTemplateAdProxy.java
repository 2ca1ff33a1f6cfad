package ads.binder;

import android.os.IBinder;

import com.google.android.gms.dynamic.IObjectWrapper;

/**
 * Sending side of a custom template ad loaded in another process. The calls are not supported.
 */
final class NativeCustomTemplateAdProxy extends RemoteProxy implements NativeAd {
    NativeCustomTemplateAdProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.formats.client.INativeCustomTemplateAd");
    }

    @Override
    public final IObjectWrapper getContext() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void setMediaView(IObjectWrapper mediaView) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final String getText() {
        throw new UnsupportedOperationException();
    }
}
