/*
 * Wraps a NativeAd, attaches a new MediaView built on the ad's own context, and exposes the ad's
 * text, turning remote failures into logged nulls.
 */
package ads.binder;

import android.content.Context;
import android.os.RemoteException;

import com.google.android.gms.ads.formats.MediaView;

import adcommon.Helper;
import com.google.android.gms.dynamic.ObjectWrapper;

public final class MediaViewWrapper
{
    private final NativeAd ad;

    public MediaViewWrapper(NativeAd nativeAd)
    {
        new Helper();

        this.ad = nativeAd;

        Context context=null;
        try
        {
            // Any NullPointerException or RemoteException here is logged and leaves context null.
            context = (Context) ObjectWrapper.unwrap(nativeAd.getContext());
        }
        catch (NullPointerException|  RemoteException  e)
        {
            AdsLogger.errorWithCause("", e);
        }


        // Without a context no MediaView can be built, so the ad is left without one.
        if (context!=null)
        {
            MediaView view = new MediaView(context);
            try
            {
                this.ad.setMediaView(ObjectWrapper.wrap(view));
            }
            catch (RemoteException e)
            {
                AdsLogger.errorWithCause("", e);
            }
        }

    }

    public final String getText()
    {
        try
        {
           return ad.getText();
        }
        catch (RemoteException e)
        {
            AdsLogger.errorWithCause("", e);
            // Null here means the remote call failed.
            return null;
        }
    }

    public final NativeAd getAd()
    {
        return ad;
    }
}
