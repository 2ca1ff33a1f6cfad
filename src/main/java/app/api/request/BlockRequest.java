/*
 * Builds a block or unblock body for one user, encrypted with the session key into "ed" and posted
 * to the fixed block URL.
 */
package app.api.request;

import android.app.Activity;

import app.billing.AppUtil;
import app.request.BaseRequest;
import app.request.ConnectionChecker;
import app.request.LoginRequest;

/**
 * To Block or Unblock an user.
 * <p>
 * s - session key
 * h - user id
 * d - 0: block; 1: unblock
 * </p>
 */
public final class BlockRequest extends BaseRequest {

    public BlockRequest(final Activity activity, final boolean block,
                        final String userId) {
        super(false, true);
        final StringBuilder ts = new StringBuilder();
        ts.append("s").append("=").append(ConnectionChecker.sessionId).append("&");
        ts.append("h").append("=").append(userId).append("&");
        // The mapping is inverted: block true sends d=0 and block false sends d=1.
        ts.append("d").append("=").append(block ? 0 : 1).append("&");

        AppUtil.appendSystemParams(activity, ts);
        mHttpEntity.putString("ed", LoginRequest.encryptWithSessionKey(ts.toString()));
    }

    @Override
    protected final String getUrl() {
        return "https://cdn.example/api/block";
    }
}
