package app.call.request;

import org.json.JSONArray;
import org.json.JSONObject;

import app.buddy.CdnConfig;
import app.chat.PromptRecord;
import app.request.ApiJsonRequest;

/**
 * user_info, the user's own exchange history, one page from an offset.
 * <p>
 * o - offset. Each entry of "d": id - order id, ts - time in ms, s - summary, e - email,
 * st - status (2 = not handled yet), c - crystals, i - icon name, d - optional image names
 */
public final class UserInfoRequest extends ApiJsonRequest<PromptRecord> {

    public UserInfoRequest(int offset) {
        super();
        params.putString("o", String.valueOf(offset));
    }

    @Override
    protected final PromptRecord parseItem(JSONObject json) throws Exception {
        final PromptRecord record = new PromptRecord();
        record.name = json.getString("id");
        record.timestamp = json.getLong("ts");
        record.summary = json.optString("s");
        record.tag = json.optString("e");
        record.level = json.optInt("st");
        record.count = json.optInt("c");
        record.extra = json.optString("i");
        final JSONArray array = json.optJSONArray("d");
        if (array != null) {
            record.items = new String[array.length()];
            for (int i = 0; i < array.length(); i++) {
                record.items[i] = array.getString(i);
            }
        }
        return record;
    }

    @Override
    protected final String getUrl() {
        return CdnConfig.cdnBaseUrl + "user_info";
    }
}
