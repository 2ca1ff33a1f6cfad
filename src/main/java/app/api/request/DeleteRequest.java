/*
 * Builds an aha_del body with the session id, one user id and the system params. It is encrypted
 * with the session key into "ed" and posted to the CDN base plus "aha_del".
 */
package app.api.request;

import android.app.Activity;

import app.billing.AppUtil;
import app.buddy.CdnConfig;
import app.request.BaseRequest;
import app.request.ConnectionChecker;
import app.request.LoginRequest;

/**
 * Delete request for the given user id.
 */
public final class DeleteRequest extends BaseRequest {

    public DeleteRequest(final Activity activity, String userId) {
        super(false, true);
        final StringBuilder ts = new StringBuilder();
        ts.append("s").append("=").append(ConnectionChecker.sessionId).append("&");
        // The user id is appended as given, without URL encoding.
        ts.append("d").append("=").append(userId).append("&");

        AppUtil.appendSystemParams(activity, ts);
        mHttpEntity.putString("ed", LoginRequest.encryptWithSessionKey(ts.toString()));
    }

    @Override
    protected final String getUrl() {
        return CdnConfig.cdnBaseUrl + "aha_del";
    }
}
