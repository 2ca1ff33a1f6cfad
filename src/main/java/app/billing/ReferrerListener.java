/*
 * Receives the install-referrer connection result, pulls utm_source out of the referrer string and
 * reports it to the UpdateListener. It reports 0 with the source text, 195 with null when setup
 * fails or no source is present, and 159 with the exception when reading or parsing throws.
 */
package app.billing;

import android.text.TextUtils;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;

import app.call.ui.UpdateListener;

final class ReferrerListener implements InstallReferrerStateListener {
    final InstallReferrerClient referrerClient;
    final UpdateListener callback;

    ReferrerListener(InstallReferrerClient client, UpdateListener listener) {
        referrerClient = client;
        callback = listener;
    }

    @Override
    public final void onInstallReferrerServiceDisconnected() {
    }

    @Override
    public final void onInstallReferrerSetupFinished(int responseCode) {

        // Any non-zero response reports 195 with no value, then ends the connection and stops.
        if (responseCode != 0) {
            try {
                callback.onUpdate(195, null);

                referrerClient.endConnection();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return;
        }
        try {
            // Response code 0 is the library's OK result, so the referrer can be read only on this
            // path.
            String referrerUrl = referrerClient.getInstallReferrer().getInstallReferrer();

            // parse the query-string style referrer into decoded key/value pairs
            HashMap<String, String> params = new LinkedHashMap<>();
            // For example, "utm_source=news%20letter&utm_medium=x" yields "news letter" and
            // reports 0 with it. A pair without "=" makes substring(0, -1) throw, as an empty
            // referrer does, which leads to 159. A repeated key keeps its last value.
            String[] pairs = referrerUrl.split("&");
            for (String pair : pairs) {
                int index = pair.indexOf("=");
                params.put(URLDecoder.decode(pair.substring(0, index), "UTF-8"), URLDecoder.decode(pair.substring(index + 1), "UTF-8"));
            }

            String src = params.get("utm_source");
            if (TextUtils.isEmpty(src)) {
                callback.onUpdate(195, null);
            } else {
                callback.onUpdate(0, src);
            }

        } catch (Exception e) {
            e.printStackTrace();
            callback.onUpdate(159, e);
        }

        // Reached after both the success and 159 outcomes, so the connection ends on every path.
        try {
            referrerClient.endConnection();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
