package app.request;

import android.content.Context;

import app.buddy.AppPrefs;

import app.billing.AppUtil;

public final class ReferrerRequest extends BaseRequest {

    private ReferrerRequest(final Context context, final String referer) {
        super(false, true);

        final StringBuilder sb = androidx.appcompat.view.g_2.g("s", "=");
        sb.append(ChatManager.clientId);
        sb.append("&");

        if (AppUtil.isDigitsOnly(referer)) {
            android.support.v4.media.b_2.g(sb, "f", "=", referer, "&");
        } else {
            android.support.v4.media.b_2.g(sb, "f", "=", "example.app", "_");
            sb.append(referer);
            sb.append("&");
        }

        AppUtil.appendSystemParams(context, sb);

        android.support.v4.media.b_2.f(sb, this.params, "ed");
    }

    @Override
    protected final String getPath() { return "https://rs.example/aha/ainv"; }

    public static void reportAndClearReferrer(final Context context, final String referrer) {
        try {
            if (new ReferrerRequest(context, referrer).execute() == 0) {
                final int defaultValue = AppPrefs.DEFAULT_VALUE;
                context.getSharedPreferences("rxs", 0).edit().remove("referer").apply();
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }
}
