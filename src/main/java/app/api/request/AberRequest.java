/*
 * Builds the aber body naming a target user and a link, then the system params. The whole string
 * is encrypted with the session key as "ed" and posted to the CDN base plus "aber".
 */
package app.api.request;

import android.content.Context;

import app.billing.AppUtil;
import app.buddy.CdnConfig;
import app.request.BaseRequest;
import app.request.ConnectionChecker;
import app.request.LoginRequest;

import java.net.URLEncoder;

/**
 * a/aber
 * s - session key
 * d - to user
 * k - URL-encoded link
 */
public final class AberRequest extends BaseRequest {

    /**
     * Aber a user
     */
    public AberRequest(final Context context, final String userId,
                       final String link) throws Exception {
        super(false, true);
        final StringBuilder ts = new StringBuilder();
        ts.append("s").append("=").append(ConnectionChecker.sessionId).append("&");
        ts.append("d").append("=").append(userId).append("&");
        ts.append("k").append("=");
        // The link is URL-encoded so its own & and = stay inside the k value. A null link makes
        // encode throw, and that exception leaves the constructor.
        ts.append(URLEncoder.encode(link, "UTF-8"));
        ts.append("&");
        AppUtil.appendSystemParams(context, ts);
        mHttpEntity.putString("ed", LoginRequest.encryptWithSessionKey(ts.toString()));
    }

    @Override
    protected final String getUrl() {
        return CdnConfig.cdnBaseUrl + "aber";
    }
}
