/*
 * Builds the body for an aha_ab call about one user: session id and user id first, at most one of
 * sm or pts, an optional na flag, then the system params. The whole string is encrypted with the
 * session key into the single "ed" field.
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
 * Request to the "aha_ab" endpoint for a user.
 * sm - URL-encoded script message, if given; otherwise pts=1 when showPts is set.
 * na=0 when hideName is set.
 */
public final class AbRequest extends BaseRequest {


    public AbRequest(final Context context, final String userId,
                        final String scriptMessage, final boolean showPts,
                        boolean hideName) throws Exception {
        super(false,true);
        final StringBuilder ts = new StringBuilder();
        ts.append("s").append("=").append(ConnectionChecker.sessionId).append("&");
        ts.append("d").append("=").append(userId).append("&");
        // A non-empty message wins over showPts, so when both are set only sm is sent. A null or
        // empty message with showPts false adds neither field.
        if (scriptMessage != null && !scriptMessage.isEmpty()) {
            ts.append("sm").append("=");
            // Encoded so that any & or = in the free text stays inside the sm value instead of
            // splitting the body.
            ts.append(URLEncoder.encode(scriptMessage, "UTF-8"));
            ts.append("&");
        } else if (showPts) {
            ts.append("pts").append("=1&");
        }
        if (hideName) {
            ts.append("na=0&");
        }
        AppUtil.appendSystemParams(context, ts);
        mHttpEntity.putString("ed", LoginRequest.encryptWithSessionKey(ts.toString()));
    }

    @Override
    protected final String getUrl() {
        return CdnConfig.cdnBaseUrl + "aha_ab";
    }
}
