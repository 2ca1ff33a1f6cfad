/*
 * Forwards the cause of a failed ad load to a result sink; a RemoteException thrown by the sink is
 * logged and not rethrown.
 */
package ads.binder;

import android.os.RemoteException;

import aderrors.AdError;
import mediation.AdLoadListener;

final class AdLoadResultListener implements AdLoadListener {

    final AdResultSink resultSink;
    final AdRequestCallback callback;

    @Override
    public final void onError(AdError adError)
    {
        try
        {
            resultSink.accept(adError.getCause());
        }
        catch (RemoteException e)
        {
            // Logged with an empty message, so the stack trace carries all the detail.
            AdsLogger.errorWithCause("", e);
        }
    }

    AdLoadResultListener(AdResultSink resultSink,AdRequestCallback callback)
    {
        this.resultSink = resultSink;
        this.callback = callback;
    }
}
