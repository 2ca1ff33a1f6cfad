/*
 * Requests a captcha from a fixed endpoint. The constructor builds a form string holding the
 * session id, a fixed d value, the language code and the system parameters, and encrypts it with
 * the session key into "ed". loadCaptcha executes the request and passes its status to a listener.
 */
package app.request;

import android.content.Context;

import app.call.ui.UpdateListener;
import app.billing.AppUtil;

public final class CaptchaRequest extends BaseRequest {
    private CaptchaRequest(Context context) {
        super(false, true);
        StringBuilder p = new StringBuilder("s").append("=");
        p.append(ConnectionChecker.sessionId).append("&").append("d").append("=");
        p.append("live.brainbattle").append("&")
                .append("lan").append("=")
                .append(AppUtil.getLanguageCode()).append("&");
        AppUtil.appendSystemParams(context, p);
        params.putString("ed", LoginRequest.encryptWithSessionKey(p.toString()));
    }

    public static void loadCaptcha(Context context, UpdateListener listener) {
        try {
            BaseRequest request = new CaptchaRequest(context);
            int status = request.execute();
            // Status 0 hands the response to the listener, and any other status gives null. An
            // exception is only printed, and the listener is not called.
            if (status == 0) {
                listener.onUpdate(status, request.response);
            } else {
                listener.onUpdate(status, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected final String getUrl() {
        return "https://rs.app.example/api/cap";
    }
}
