package app.call.request;

import android.app.Activity;

import app.billing.AppUtil;
import app.buddy.CdnConfig;
import app.call.ui.UpdateListener;
import app.request.BaseRequest;
import app.request.LoginRequest;

/**
 * hint, paid with points: names one wrong choice of a battle question.
 * <p>
 * q - question id, k - kind of hint (0 = one wrong choice). Code 0 hands the wrong choice ("d")
 * as an Integer; 120 means not enough points.
 */
public final class DeferredCall extends BaseRequest implements Runnable {

    private final UpdateListener listener;

    public DeferredCall(Activity activity, String questionId, UpdateListener listener, int kind) {
        super(true, false);
        this.listener = listener;
        StringBuilder sb = new StringBuilder();
        sb.append("q").append("=").append(questionId).append("&");
        sb.append("k").append("=").append(kind).append("&");
        AppUtil.appendSystemParams(activity, sb);
        mHttpEntity.putString("ed", LoginRequest.encryptWithSessionKey(sb.toString()));
    }

    @Override
    public final void run() {
        try {
            final int code = execute();
            listener.onUpdate(code, code == 0 ? Integer.valueOf(response.getInt("d")) : response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected final String getUrl() {
        return CdnConfig.cdnBaseUrl + "hint";
    }
}
