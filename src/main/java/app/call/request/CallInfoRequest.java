package app.call.request;

import android.app.Activity;

import org.json.JSONObject;

import app.buddy.CdnConfig;
import app.chat.ThumbnailRow;
import app.request.ApiJsonRequest;

/**
 * call_info, the prizes crystals can be exchanged for.
 * <p>
 * Each entry of "d": id, t - title, lv - its price in crystals, n - icon name, i - image names
 */
public final class CallInfoRequest extends ApiJsonRequest<ThumbnailRow> {

    public CallInfoRequest(Activity activity) {
        super();
    }

    @Override
    protected final ThumbnailRow parseItem(JSONObject json) throws Exception {
        return new ThumbnailRow(json.getInt("id"), json.getString("t"), json.getInt("lv"),
                json.getString("n"), json.getJSONArray("i"));
    }

    @Override
    protected final String getUrl() {
        return CdnConfig.cdnBaseUrl + "call_info";
    }
}
