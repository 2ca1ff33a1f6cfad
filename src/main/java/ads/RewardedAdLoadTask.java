/*
 * Runnable that builds a RewardedAdLoader for a fixed ad unit id and starts a load with the
 * unwrapped request, handing load results to the stored callback. An IllegalStateException thrown
 * while building the loader or loading is reported to the context's ErrorReporter under the event
 * name "RewardedAd.load" instead of leaving run. Other exceptions are not caught here.
 */
package ads;

import android.content.Context;

import adcore.ErrorReporter;
import adcore.RewardedAdLoader;
import ads.callback.LoadCallback;
import adrequest.RequestWrapper;

public final class RewardedAdLoadTask implements Runnable {

    public final Context context;
    public final String adUnitId;
    public final RequestWrapper adRequest;
    public final LoadCallback callback;

    public RewardedAdLoadTask(Context context, RequestWrapper adRequest, LoadCallback callback) {
        this.context = context;
        // The ad unit id is set here for every task and cannot be chosen by the caller.
        this.adUnitId = "ca-app-pub-0000000000000000/0000000000";
        this.adRequest = adRequest;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            new RewardedAdLoader(
                    context,
                    adUnitId).load(adRequest.unwrap(), callback);
        } catch (IllegalStateException e) {
            ErrorReporter.forContext(context).report(/* eventName= */ "RewardedAd.load", e);
        }
    }
}
