/*
 * Handles a failed mediation load by logging the unwrapped adapter's class name with the error
 * details, then notifying the request callback of the cause, the code with its message, and the
 * code.
 */
package ads.binder;

import android.os.RemoteException;

import aderrors.AdError;
import mediation.AdLoadListener;

final class MediationErrorHandler implements AdLoadListener {

    final MediationAdapter adapter;
    final AdRequestCallback callback;

    MediationErrorHandler(MediationAdapter adapter, AdRequestCallback callback)
    {
        this.adapter = adapter;
        this.callback = callback;
    }


    @Override
    public final void onError(AdError adError)
    {
        try
        {
            AdsLogger.debug(MediationAdapter.unwrapAdapter(this.adapter).getClass().getCanonicalName() + "failed to load mediation ad: ErrorCode = " + adError.getCode() + ". ErrorMessage = " + adError.getMessage() + ". ErrorDomain = " + adError.getDomain());
            this.callback.reportCause(adError.getCause());
            this.callback.reportFailure(adError.getCode(), adError.getMessage());
            this.callback.reportCode(adError.getCode());
        }
        catch (RemoteException e)
        {
            // Reports after the one that threw are never sent; the exception is logged with an
            // empty message.
            AdsLogger.errorWithCause("", e);

        }
    }
}
