/*
 * Reports a mediation adapter's load failure: it logs the adapter class with the error's code,
 * message and domain, then passes the cause, the code with its message, and the code alone to the
 * request callback, in that order.
 */
package ads.binder;

import android.os.RemoteException;

import aderrors.AdError;
import mediation.AdLoadListener;

final class MediationErrorForwarder implements AdLoadListener {

    final MediationAdapter adapter;
    final AdRequestCallback callback;

    MediationErrorForwarder(MediationAdapter adapter,AdRequestCallback callback)
    {
        this.adapter = adapter;
        this.callback = callback;
    }


    @Override
    public final void onError(AdError adError) {
        try
        {
            AdsLogger.debug(MediationAdapter.unwrapAdapter(this.adapter).getClass().getCanonicalName() + "failed to load mediation ad: ErrorCode = " + adError.getCode() + ". ErrorMessage = " + adError.getMessage() + ". ErrorDomain = " + adError.getDomain());
            this.callback.reportCause(adError.getCause());
            this.callback.reportFailure(adError.getCode(), adError.getMessage());
            this.callback.reportCode(adError.getCode());
        }
        catch (RemoteException e)
        {
            // A RemoteException from any report stops the remaining reports; it is only logged.
            AdsLogger.errorWithCause("", e);
        }
    }
}
