/*
 * Abstract binder stub for the app-install ad loaded listener, with a static lookup for an
 * in-process implementation of that interface.
 */
package ads.binder;

import android.os.IBinder;
import android.os.IInterface;

public abstract class AppInstallAdListenerStub extends RemoteStub implements AppInstallAdListener {

    public static void asInterface(IBinder binder)
    {
        if (binder == null)
        {
            return;
        }

        // Returns non-null only when the binder lives in this process and registered this
        // descriptor.
        IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.ads.internal.formats.client.IOnAppInstallAdLoadedListener");

        if (localInterface instanceof AppInstallAdListener)
        {
            AppInstallAdListener ad = (AppInstallAdListener) localInterface;

        }
    }

    protected AppInstallAdListenerStub()
    {
        super(null);
    }
}
