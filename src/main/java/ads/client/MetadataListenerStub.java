/*
 * An abstract binder base that implements AdEventMarker and is created with a null interface
 * descriptor. It also has a static helper that looks on a binder for a local metadata-change
 * listener.
 */
package ads.client;

import android.os.IBinder;
import android.os.IInterface;

import ads.binder.RemoteStub;

public abstract class MetadataListenerStub extends RemoteStub implements AdEventMarker {
    protected MetadataListenerStub() {
        super((String) null);
    }

    public static void onMetadataChanged(IBinder iBinder) {
        IInterface queryLocalInterface;
        // A null binder is ignored.
        if (iBinder != null) {
            queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.ads.internal.client.IOnAdMetadataChangedListener");
            if (queryLocalInterface instanceof AdEventMarker) {
                AdEventMarker adEventMarker = (AdEventMarker) queryLocalInterface;
            }
        }
    }
}
