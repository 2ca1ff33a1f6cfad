package app.call.request;

import android.app.Activity;

import java.net.URLEncoder;

import app.billing.AppUtil;
import app.buddy.CdnConfig;
import app.call.ui.UpdateListener;
import app.request.BaseRequest;
import app.request.LoginRequest;

/**
 * cashout, exchanges crystals for a prize sent to an email address.
 * <p>
 * k - prize key, e - URL-encoded email
 */
public final class CashoutRequest extends BaseRequest implements Runnable {

    private final UpdateListener listener;

    public CashoutRequest(Activity activity, String key, String email, UpdateListener listener) {
        super(true, false);
        this.listener = listener;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("k").append("=").append(key).append("&");
            sb.append("e").append("=").append(URLEncoder.encode(email, "UTF-8")).append("&");
            AppUtil.appendSystemParams(activity, sb);
            mHttpEntity.putString("ed", LoginRequest.encryptWithSessionKey(sb.toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the code with the raw response to the listener, whatever the code.
     */
    @Override
    public final void run() {
        try {
            final int code = execute();
            listener.onUpdate(code, response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected final String getUrl() {
        return CdnConfig.cdnBaseUrl + "cashout";
    }
}
