/*
 * Binder stub for the IAdLoaderBuilder descriptor: onTransact switches on the transaction code and
 * unpacks each call's arguments from the parcel in the order the caller wrote them. Only codes 1
 * and 2 reach the object itself, which is cast to FullScreenCallbackAdapter. Code 1 returns a
 * CallbackProxy wrapping it as a binder, and code 2 passes it an AdListener. Every other known
 * code reads its arguments, checks that nothing is left over and replies with an empty success.
 */
package ads.client;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.ads.formats.AdManagerAdViewOptions;
import com.google.android.gms.ads.formats.PublisherAdViewOptions;
import com.google.android.gms.ads.internal.client.zzq;
import com.google.android.gms.internal.ads.zzbek;
import com.google.android.gms.internal.ads.zzbla;

import ads.binder.AdRequestListenerStub;
import ads.binder.AdSizeListenerStub;
import ads.binder.AppInstallAdListenerStub;
import ads.binder.ContentAdListenerStub;
import ads.binder.CustomTemplateLoadedListenerStub;
import ads.binder.InstreamAdLoadCallbackStub;
import ads.binder.OnCustomClickListenerStub;
import ads.binder.ParcelUtils;
import ads.binder.RemoteStub;

public abstract class AdLoaderBuilderStub extends RemoteStub implements IAdLoaderBuilder
{
    public AdLoaderBuilderStub()
    {
        super("com.google.android.gms.ads.internal.client.IAdLoaderBuilder");
    }

    @Override
    protected final boolean onTransact(int code, Parcel data, Parcel out)
            throws RemoteException
    {
        IBinder stackTrace;
        AdListener listener;
        switch (code)
        {
            // Codes not listed here, including 11 and 12, are refused with false and no reply is
            // written.
            default:
                return false;
            case 1:
                // Code 1 takes no input. The reply is the no-exception header followed by the
                // proxy's binder, in that order, so the caller reads them back the same way.
                FullScreenCallbackAdapter adListener
                        = ((FullScreenCallbackAdapter)this);
                CallbackProxy adListenerWrapper
                        = new CallbackProxy(adListener);

                out.writeNoException();
                ParcelUtils.writeInterface(out, adListenerWrapper);
                break;
            case 2:
                // A null binder becomes a null listener. A binder whose local interface already
                // implements AdListener is used directly; any other binder is wrapped in an
                // AdListenerProxy that sends calls across the process boundary.
                stackTrace = data.readStrongBinder();
                if (stackTrace == null) {
                    listener = null;
                } else {
                    IInterface iInterface = stackTrace.queryLocalInterface("com.google.android.gms.ads.internal.client.IAdListener");
                    if (iInterface instanceof AdListener) {
                        listener = (AdListener) iInterface;
                    } else {
                        listener = new AdListenerProxy(stackTrace);
                    }
                }

                // Confirms the caller sent exactly one binder before setAdListener is called.
                ParcelUtils.enforceNoDataAvail(data);
                ((FullScreenCallbackAdapter)this).setAdListener(listener);
                out.writeNoException();
                break;
            case 3:
                // Code 3 consumes its single binder argument so the no-data check that follows
                // succeeds; the reply is an empty success.
                AppInstallAdListenerStub
                        .asInterface(data.readStrongBinder());
                ParcelUtils.enforceNoDataAvail(data);
                out.writeNoException();
                break;
            case 4:
                // Code 4 follows the same pattern as code 3 with a different listener type.
                ContentAdListenerStub
                        .asInterface(data.readStrongBinder());
                ParcelUtils.enforceNoDataAvail(data);
                out.writeNoException();
                break;
            case 5:
                // Code 5 reads its arguments in wire order: a string, then two binders. Reading
                // them out of order would misalign the parcel.
                data.readString();
                CustomTemplateLoadedListenerStub.asInterface(
                        data.readStrongBinder());
                OnCustomClickListenerStub.asInterface(
                        data.readStrongBinder());
                ParcelUtils.enforceNoDataAvail(data);
                out.writeNoException();
                break;
            case 6:
                // Codes 6, 9, 13 and 15 each read one parcelable using the CREATOR of the type the
                // caller wrote.
                zzbek nativeAdOptions = (zzbek)ParcelUtils
                        .readParcelable(data, zzbek.CREATOR);
                ParcelUtils.enforceNoDataAvail(data);
                out.writeNoException();
                break;
            case 7:
                // Code 7's binder may be null, so the interface lookup runs only for a non-null
                // binder.
                IBinder correlationBinder = data.readStrongBinder();
                if (correlationBinder != null) {
                    IInterface correlationInterface = correlationBinder.queryLocalInterface("com.google.android.gms.ads.internal.client.ICorrelationIdProvider");
                    if (correlationInterface instanceof ICorrelationIdProvider) {
                        ICorrelationIdProvider correlationIdProvider = (ICorrelationIdProvider) correlationInterface;
                    }
                }
                ParcelUtils.enforceNoDataAvail(data);
                out.writeNoException();
                break;
            case 8:
                // Code 8 reads a binder followed by a zzq parcelable, in that order.
                AdSizeListenerStub.asInterface(data.readStrongBinder());
                zzq adSizeParcel = (zzq)ParcelUtils
                        .readParcelable(data, zzq.CREATOR);
                ParcelUtils.enforceNoDataAvail(data);
                out.writeNoException();
                break;
            case 9:
                PublisherAdViewOptions publisherOptions = (PublisherAdViewOptions)ParcelUtils
                        .readParcelable(data, PublisherAdViewOptions.CREATOR);
                ParcelUtils.enforceNoDataAvail(data);
                out.writeNoException();
                break;
            case 10:
                // Code 10 consumes one binder, like codes 3 and 4.
                AdRequestListenerStub
                        .asInterface(data.readStrongBinder());
                ParcelUtils.enforceNoDataAvail(data);
                out.writeNoException();
                break;
            case 13:
                zzbla instreamAdLoadCallback = (zzbla)ParcelUtils
                        .readParcelable(data, zzbla.CREATOR);
                ParcelUtils.enforceNoDataAvail(data);
                out.writeNoException();
                break;
            case 14:
                // Code 14 consumes one binder, like codes 3, 4 and 10.
                InstreamAdLoadCallbackStub.asInterface(data.readStrongBinder());
                ParcelUtils.enforceNoDataAvail(data);
                out.writeNoException();
                break;
            // Code 15 is the last case, so it needs no break; control falls out of the switch to
            // return true.
            case 15:
                AdManagerAdViewOptions managerOptions = (AdManagerAdViewOptions)ParcelUtils.readParcelable(data, AdManagerAdViewOptions.CREATOR);
                ParcelUtils.enforceNoDataAvail(data);
                out.writeNoException();
        }
        // Reached only by handled codes, and each of them has already written its reply header.
        return true;
    }
}
