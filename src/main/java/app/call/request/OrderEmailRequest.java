package app.call.request;

import android.app.Activity;

import java.net.URLEncoder;

import app.billing.AppUtil;
import app.buddy.CdnConfig;
import app.call.ui.UpdateListener;
import app.request.BaseRequest;
import app.request.LoginRequest;

/**
 * order_email, changes the email a past exchange is sent to.
 * <p>
 * id - order id, e - URL-encoded email. The reply carries st - the order's status
 */
public final class OrderEmailRequest extends BaseRequest implements Runnable {

    private final UpdateListener listener;

    public OrderEmailRequest(Activity activity, String orderId, String email, UpdateListener listener) {
        super(true, false);
        this.listener = listener;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("id").append("=").append(orderId).append("&");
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
        return CdnConfig.cdnBaseUrl + "order_email";
    }
}
