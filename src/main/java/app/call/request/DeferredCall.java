package app.call.request;

import android.app.Activity;

import app.buddy.CdnConfig;
import app.call.ui.UpdateListener;
import app.request.BaseRequest;

/**
 * The "remove a wrong answer" hint for a live-room question, on the calling thread. It costs
 * points: 120 means not enough.
 * s - session key
 * d - question id
 * k - kind (0)
 * On 0 the reply's "d", one wrong choice, goes to the listener as an Integer.
 */
public final class DeferredCall extends BaseRequest implements Runnable {
    public final UpdateListener listener;

    public DeferredCall(Activity activity, String questionId, UpdateListener listener, int kind) {
        super(true, false);
        this.listener = listener;
        mHttpEntity.putString("d", questionId);
        mHttpEntity.putInt(kind, "k");
    }

    @Override
    public final void run() {
        try {
            final int code = execute();
            listener.onUpdate(code, code == 0 ? Integer.valueOf(response.getInt("d")) : null);
        } catch (Exception e) {
            e.printStackTrace();
            listener.onUpdate(888, null);
        }
    }

    @Override
    protected final String getUrl() {
        return CdnConfig.cdnBaseUrl + "hint";
    }
}
