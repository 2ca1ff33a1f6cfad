/*
 * Fetches one page of blocked user ids. The constructor encrypts the session id and offset into
 * "ed", and fetchBlockList runs the request on the calling thread and hands the ids to the
 * listener.
 */
package app.api.request;

import android.content.Context;

import app.billing.AppUtil;
import app.call.ui.UpdateListener;
import app.request.BaseRequest;
import app.request.ConnectionChecker;
import app.request.LoginRequest;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Loads the list of blocked user ids from the given offset.
 */
public final class BlockListRequest extends BaseRequest {
    private BlockListRequest(Context self, int offset) {
        super(false, true);
        StringBuilder sb = new StringBuilder();
        sb.append("s=");
        sb.append(ConnectionChecker.sessionId);
        sb.append("&");
        sb.append("of=");
        sb.append(offset);
        sb.append("&");
        AppUtil.appendSystemParams(self, sb);
        mHttpEntity.putString("ed", LoginRequest.encryptWithSessionKey(sb.toString()));
    }

    public static void fetchBlockList(int offset, Context context, UpdateListener callback) {
        try {
            BlockListRequest blockListRequest = new BlockListRequest(context, offset);
            int status = blockListRequest.execute();
            if (status == 0) {
                ArrayList arrayList = new ArrayList();
                // A missing or malformed "d" array is swallowed here. Status 0 still reports the
                // ids read before the failure, possibly an empty list.
                try {
                    JSONArray jSONArray = blockListRequest.response.getJSONArray("d");
                    int length = jSONArray.length();
                    for (int index = 0; index < length; index++) {
                        arrayList.add(jSONArray.getString(index));
                    }
                } catch (Exception e) {
                }
                callback.onUpdate(0, arrayList);
                return;
            }
            // A non-zero status is passed through with a null list.
            callback.onUpdate(status, null);
        } catch (Exception e) {
            // Errors from building or executing the request are only printed, and the listener is
            // not called.
            e.printStackTrace();
        }
    }

    @Override
    protected final String getUrl() {
        return "https://cdn.example/api/blocklist";
    }
}
