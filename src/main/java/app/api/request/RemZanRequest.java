package app.api.request;

import android.app.Activity;

import app.billing.AppUtil;
import app.request.BaseRequest;
import app.request.ConnectionChecker;
import app.request.LoginRequest;

/**
 * "remzan" request.
 * s - session key
 * gt - type
 * d - user id
 */
public final class RemZanRequest extends BaseRequest {

    /**
     * Body order is s, gt, d, then the system params, e.g. s=<key>&gt=2&d=123&..., encrypted into
     * "ed".
     */
    public RemZanRequest(Activity context, String userId, int type) {
        super(false,true);
        final StringBuilder sb = new StringBuilder();
        sb.append("s").append("=").append(ConnectionChecker.sessionId).append("&");
        sb.append("gt").append("=").append(type).append("&");
        sb.append("d").append("=").append(userId).append("&");

        AppUtil.appendSystemParams(context, sb);

        mHttpEntity.putString("ed", LoginRequest.encryptWithSessionKey(sb.toString()));
    }

    @Override
    protected final String getUrl() {
        return "https://cdn.example/api/remzan";
    }
}
