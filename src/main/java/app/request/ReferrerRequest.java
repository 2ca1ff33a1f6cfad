/*
 * Reports a stored install referrer. The constructor builds a query of the session id, the
 * referrer and system parameters, then encrypts it with the login session key.
 * reportAndClearReferrer sends the request and removes the stored "referer" preference only when
 * execute returns 0.
 */
package app.request;

import android.content.Context;
import android.net.Uri;

import app.billing.AppUtil;

public final class ReferrerRequest extends BaseRequest {

    private ReferrerRequest(final Context context, final String referer) {
        super(false, true);

        final StringBuilder sb = new StringBuilder("s").append("=");
        sb.append(ConnectionChecker.sessionId);
        sb.append("&");

        // Digit-only referrers are sent as they are. Others are prefixed and Uri-encoded, so "abc
        // def" becomes f=example.app_abc%20def.
        if (AppUtil.isDigitsOnly(referer)) {
            sb.append("f").append("=").append(referer).append("&");
        } else {
            sb.append("f").append("=").append("example.app").append("_");
            sb.append(Uri.encode(referer));
            sb.append("&");
        }

        AppUtil.appendSystemParams(context, sb);

        // This depends on LoginRequest having loaded a session key; without one, "ed" is an empty
        // string.
        params.putString("ed", LoginRequest.encryptWithSessionKey(sb.toString()));
    }

    @Override
    protected final String getPath() { return "https://rs.example/aha/ainv"; }

    public static void reportAndClearReferrer(final Context context, final String referrer) {
        try {
            // Any other result, or any exception, leaves the preference stored.
            if (new ReferrerRequest(context, referrer).execute() == 0) {
                context.getSharedPreferences("rxs", 0).edit().remove("referer").apply();
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }
}
