/*
 * Forwards binder ad-listener callbacks to a PaidEventCallback and silently drops each callback
 * when no PaidEventCallback was given. onAdLoadedCallback does nothing at all.
 */
package ads.client;

import com.google.android.gms.ads.internal.client.zze;
import adevents.PaidEventCallback;

public final class AdListenerWrapper extends AdListenerStub
{
    /**
     * May be null, so every forwarding method checks it before use.
     */
    private final PaidEventCallback listener;

    public AdListenerWrapper(PaidEventCallback listener)
    {
        this.listener = listener;
    }

    public final void onAdLoaded()
    {
        if (this.listener != null)
        {
            this.listener.onAdLoaded();
        }
    }

    public final void onAdFailedToLoad(zze error)
    {
        if (this.listener != null)
        {
            // Only the result of error.i0() is passed on. When a listener is set, error must be
            // non-null, because i0() is called on it without a check.
            this.listener.onAdFailedToLoad(error.i0());
        }
    }

    public final void onAdImpression()
    {
        if (this.listener != null)
        {
            this.listener.onAdImpression();
        }
    }

    @Override
    public final void onAdLoadedCallback()
    {
    }

    public final void onAdClicked()
    {
        if (this.listener != null)
        {
            this.listener.onAdClicked();
        }
    }

    public final void onAdOpened()
    {
        if (this.listener != null)
        {
            this.listener.onAdOpened();
        }
    }

    public final void onAdClosed()
    {
        if (this.listener != null)
        {
            this.listener.onAdClosed();
        }
    }
}
