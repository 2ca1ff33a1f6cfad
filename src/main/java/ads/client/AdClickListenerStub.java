/*
 * Receives binder calls for the ad click listener interface and turns transaction code 1 into a
 * click on the wrapped callback.
 */
package ads.client;

import android.os.Parcel;

import ads.binder.RemoteStub;

public final class AdClickListenerStub extends RemoteStub implements AdClickListener {
    private final AdClickCallback clickListener;

    public AdClickListenerStub(AdClickCallback clickListener) {
        super("com.google.android.gms.ads.internal.client.IAdClickListener");
        this.clickListener = clickListener;
    }

    @Override
    protected final boolean onTransact(int i, Parcel parcel, Parcel parcel2) {
        // Any other code returns false, which reports it as not handled, and nothing is written to
        // the reply.
        if (i != 1) {
            return false;
        }
        clickListener.onAdClicked();
        // The no-exception marker is written only after the callback returns, so an exception
        // thrown by the callback leaves no marker in the reply.
        parcel2.writeNoException();
        return true;
    }
}
