/*
 * Changes the user's nick name. sendGusn builds the request, executes it on the calling thread and
 * passes the status and raw response to the listener. The body holds only the URL-encoded name and
 * the system params, encrypted with the session key into "ed".
 */
package app.api.request;

import android.app.Activity;
import android.content.Context;

import app.call.ui.UpdateListener;
import app.billing.AppUtil;
import app.buddy.CdnConfig;
import app.request.BaseRequest;
import app.request.LoginRequest;

import java.net.URLEncoder;

/**
 * a/gusn
 * <p>
 * Request Body
 * d - URL-encoded new nick name
 */
public final class GusnRequest extends BaseRequest {

    private GusnRequest(Context context, String userNewNickName) {
        // The body carries no s field, and the superclass is built with both flags true.
        super(true, true);
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("d").append("=").append(URLEncoder.encode(userNewNickName, "UTF-8")).append("&");
            AppUtil.appendSystemParams(context, sb);
            mHttpEntity.putString("ed", LoginRequest.encryptWithSessionKey(sb.toString()));
        } catch (Exception e) {
            // A failure here is printed and the object is still built without "ed", and sendGusn
            // then executes it as usual.
            e.printStackTrace();
        }
    }

    public static void sendGusn(Activity activity, String newNickName, UpdateListener callback) {
        try {
            final GusnRequest gusnRequest = new GusnRequest(activity, newNickName);
            int code = gusnRequest.execute();
            callback.onUpdate(code, gusnRequest.response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected final String getUrl() {
        return CdnConfig.cdnBaseUrl + "gusn";
    }
}
