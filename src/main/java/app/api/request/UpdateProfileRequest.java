/*
 * Sends profile fields as key/value pairs to the update-profile endpoint. submit builds and
 * executes the request on the calling thread and reports to the listener. submitAsync first checks
 * preconditions, then hands the same arguments to an ApiRequest on ChatService.executor.
 */
package app.api.request;

import android.content.Context;

import app.billing.AppUtil;
import app.buddy.CdnConfig;
import app.call.ui.UpdateListener;
import app.request.BaseRequest;
import app.request.ConnectionChecker;

import com.velbetro.sayhi.ChatService;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public final class UpdateProfileRequest extends BaseRequest {
    /**
     * key and value are parallel lists of Strings. The loop runs over key's size, so value needs
     * at least as many entries or an IndexOutOfBoundsException ends the constructor.
     */
    private UpdateProfileRequest(final Context ctx, final List key, final List value)
            throws Exception {
        super(false, true);
        final StringBuilder sb = new StringBuilder();
        sb.append("s").append("=").append(ConnectionChecker.sessionId).append("&");
        final int n = key.size();
        for (int i = 0; i < n; ++i) {
            // Keys are sent as they are and only values are URL-encoded, so "a b" goes out as
            // "a+b".
            sb.append((String) key.get(i)).append("=")
                    .append(URLEncoder.encode((String) value.get(i), "UTF-8"))
                    .append("&");

        }

        AppUtil.appendSystemParams(ctx, sb);

        params.putString("ed", sb.toString());
    }


    public static void submit(final Context ctx, final List key, final List value, final UpdateListener lis) {
        try {
            final BaseRequest req = new UpdateProfileRequest(ctx, key, value);
            final int r = req.execute();

            if (lis != null) {
                // A listener gets null on success and the raw response on any non-zero code, so
                // error details are only in that case.
                if (r == 0) {
                    lis.onUpdate(r, null);
                } else {
                    lis.onUpdate(r, req.response);
                }
            }

        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    public static void submitAsync(final Context ctx, final ArrayList key,
                                   final ArrayList value, final UpdateListener lis) {
        if (!ConnectionChecker.checkPreconditions(ctx, lis)) {
            return;
        }
        ChatService.executor
                .execute(new ApiRequest(ctx, key, value, lis));
    }

    @Override
    protected final String getPath() {
        return new StringBuilder(CdnConfig.cdnBaseUrl).append("10seconds/updateprofile").toString();
    }
}
