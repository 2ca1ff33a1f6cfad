/*
 * Carries call parameters so that CallRequest.startCall, which blocks on the network, runs on
 * whatever thread executes this Runnable.
 */
package app.api.request;

import android.app.Activity;

import app.call.ResultCallback;
import app.call.ui.UpdateListener;
import live.brainbattle.MainActivity;

public final class CallTask implements Runnable {
    public final Activity self;
    public final int group;
    public final String area;
    public final boolean showBps;
    public final boolean ignoreSameCountry;
    public final boolean anonymousCall;
    public final UpdateListener callback;

    public CallTask(
            final MainActivity activity, final int group,
            final String area, final boolean showBps,
            final ResultCallback callback) {
        this.self = activity;
        this.group = group;
        this.area = area;
        this.showBps = showBps;
        // These two fields are fixed. The call always goes out anonymous (gt=0), and
        // ignoreSameCountry fills the allowMulti slot while showBps fills preferCommon, so k is
        // only ever 0 or 1.
        this.ignoreSameCountry = false;
        this.anonymousCall = true;
        this.callback = callback;
    }

    @Override
    public final void run() {
        CallRequest.startCall(
                self,
                group,
                area,
                showBps,
                ignoreSameCountry,
                anonymousCall, callback);
    }
}
