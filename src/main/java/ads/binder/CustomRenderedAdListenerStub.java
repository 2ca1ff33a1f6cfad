/*
 * Abstract binder stub for the custom-rendered ad loaded listener, with a static lookup for an
 * in-process implementation of that interface.
 */
package ads.binder;

import android.os.IBinder;
import android.os.IInterface;

public abstract class CustomRenderedAdListenerStub extends RemoteStub implements CustomRenderedAdListener {

    public static void asInterface(IBinder binder)
    {
        if (binder == null)
        {
            return;
        }

        // Non-null only when the binder is local to this process and was registered under this
        // exact descriptor.
        IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.ads.internal.customrenderedad.client.IOnCustomRenderedAdLoadedListener");

        if (localInterface instanceof CustomRenderedAdListener)
        {
            CustomRenderedAdListener ad = (CustomRenderedAdListener) localInterface;

        }
    }

    protected CustomRenderedAdListenerStub()
    {
        super(null);
    }
}
