package ads.binder;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

/**
 * A loaded custom template ad: the context it was loaded in, the view its media goes to, and its
 * text.
 */
public interface NativeAd extends IInterface {
    IObjectWrapper getContext() throws RemoteException;

    void setMediaView(IObjectWrapper mediaView) throws RemoteException;

    String getText() throws RemoteException;
}
