package app.call.request;

import android.app.Activity;

import app.buddy.CdnConfig;
import app.call.BinderStub;
import app.request.BaseRequest;

/**
 * Asks the server for a call room with a buddy, on the calling thread.
 * s - session key
 * h - the buddy's number
 * m - mode of the call screen
 * The code and the raw reply ("d" room, optional "u" profile) go to the launcher.
 */
public final class OpenChatTask extends BaseRequest implements Runnable {
    public final Activity activity;
    public final BinderStub launcher;

    public OpenChatTask(Activity activity, String hiNo, int mode, BinderStub launcher) {
        super(true, false);
        this.activity = activity;
        this.launcher = launcher;
        mHttpEntity.putString("h", hiNo);
        mHttpEntity.putInt(mode, "m");
    }

    @Override
    public final void run() {
        final int code = execute();
        launcher.onUpdate(code, response);
    }

    @Override
    protected final String getUrl() {
        return CdnConfig.cdnBaseUrl + "oc";
    }
}
