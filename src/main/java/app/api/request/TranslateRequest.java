/*
 * Requests a translation of a text into a given language and hands the first result string to a
 * listener. translate checks preconditions, then runs the request on BuddyStore.executor. The
 * constructor builds the ed parameters, and getPath names the fixed endpoint.
 */
package app.api.request;

import android.content.Context;

import app.billing.AppUtil;
import app.buddy.BuddyStore;
import app.buddy.CdnConfig;
import app.call.ui.UpdateListener;
import app.request.BaseRequest;
import app.request.ConnectionChecker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class TranslateRequest extends BaseRequest {
    TranslateRequest(Context ctx, String s, String m)
            throws UnsupportedEncodingException {
        super(false, true);

        final StringBuilder sb = new StringBuilder();
        // Only d is URL-encoded. The language value s and the session id are appended as given.
        sb.append("lan").append("=").append(s)
                .append("&").append("d").append("=")
                .append(URLEncoder.encode(m, "UTF-8"))
                .append("&").append("s").append("=")
                .append(ConnectionChecker.sessionId).append("&");

        AppUtil.appendSystemParams(ctx, sb);

        params.putString("ed", sb.toString());
    }

    public static void translate(final Context ctx, final String s,
                                 final String m, final UpdateListener lis) {
        // If the preconditions fail, no request is made. What the listener is told in that case is
        // decided inside checkPreconditions.
        if (!ConnectionChecker.checkPreconditions(ctx, lis)) {
            return;
        }

        BuddyStore.executor.execute(new Runnable() {
            @Override
            public final void run() {
                try {
                    final BaseRequest req = new TranslateRequest(ctx, s,
                            m);
                    final int r = req.execute();
                    // Takes only element 0 of the d array, and this local s replaces the language
                    // code as the value passed on.
                    final String s = req.response.getJSONArray("d").getString(0);
                    lis.onUpdate(r, s);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected final String getPath() {
        return new StringBuilder(CdnConfig.cdnBaseUrl).append("10seconds/translate").toString();
    }
}
