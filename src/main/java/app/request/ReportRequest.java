/*
 * Builds a report URL in getPath; the constructor only stores the target, the keyword and the
 * context. The query string carries s, t, d, an optional wd, gt, lan and the system parameters,
 * and is sent encrypted as ed. With a session it is encrypted with the session key. Without one it
 * uses LoginRequest.encrypt and appends A=1. getPath returns null if any step throws.
 */
package app.request;

import android.app.Activity;
import android.content.Context;

import java.net.URLEncoder;

import live.brainbattle.TrackingInstant;

import app.billing.AppUtil;

public final class ReportRequest extends BaseRequest {

    private String token;
    private Context context;
    private String query;

    public ReportRequest(final Activity c, final String targetHiNo, final String sKeyWord) {
        super(false, false);
        token = targetHiNo;
        query = sKeyWord;
        context = c;
    }

    @Override
    protected String getPath() {
        try {
            final StringBuilder url = new StringBuilder("https://cdn.example/service/");
            url.append("report");
            StringBuilder builder = new StringBuilder();
            final TrackingInstant app =(TrackingInstant) context.getApplicationContext();
            boolean connected = TrackingInstant.hasSession();
            // The same connected flag later picks the encryption, so the value in s and the key
            // used always agree: session id with session key, api key with fixed key.
            builder.append("s").append("=")
                    .append(connected ? ConnectionChecker.sessionId : ConnectionChecker.apiKey)
                    .append("&");

            builder.append("t").append("=").append(token).append("&");

            // The target's name comes from TrackingInstant.getUserOrLoad; a null or empty name
            // still sends an empty d.
            final String userName = TrackingInstant.getUserOrLoad(context, token).getName();
            if (userName != null && userName.length() > 0) {
                builder.append("d").append("=").append(URLEncoder.encode(userName, "UTF-8")).append("&");
            } else {
                builder.append("d").append("=").append("&");
            }
            // gt is 1 without a keyword and 2 with a non-empty one, in which case the URL-encoded
            // keyword is also sent as wd.
            int postType = 1;
            if (query != null && query.length() != 0) {
                postType = 2;
                String encodeQuery = URLEncoder.encode(query, "UTF-8");
                builder.append("wd").append("=").append(encodeQuery).append("&");
            }
            builder.append("gt").append("=").append(postType).append("&");

            String languageCode = AppUtil.getLanguageCode();

            builder.append("lan").append("=").append(languageCode).append("&");
            AppUtil.appendSystemParams(context, builder);
            if (connected) {
                url.append("?ed=");
                String encryptWithSessionKey = LoginRequest.encryptWithSessionKey(builder.toString());
                url.append(encryptWithSessionKey);
            } else {
                url.append("?ed=");

                String encryptWithFixedKey = LoginRequest.encrypt(builder.toString());
                url.append(encryptWithFixedKey);
                url.append("&").append("A").append("=1");
            }
            return url.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
