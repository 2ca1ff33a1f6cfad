/*
 * Bridges the binder load callback to a LoadCallback. On success it hands over the stored payload,
 * and on failure it passes the error's i0() result.
 */
package ads.client;

import com.google.android.gms.ads.internal.client.zze;

import ads.callback.LoadCallback;

public final class LoadCallbackAdapter extends AdLoadCallbackStub
{
    private final LoadCallback callback;
    private final Object payload;

    public LoadCallbackAdapter(LoadCallback callback, Object payload)
    {
        this.callback = callback;
        this.payload = payload;
    }

    public final void onAdLoaded()
    {
        // Success is reported only when both the callback and the payload are non-null; a null
        // payload drops it silently.
        if (this.callback != null && this.payload != null)
        {
            this.callback.onAdLoaded(this.payload);
        }
    }

    public final void onAdFailedToLoad(zze error)
    {
        if (this.callback != null)
        {
            this.callback.onAdFailedToLoad(error.i0());
        }
    }
}
