package app.call.request;

import android.app.Activity;

import androidx.core.util.Pair;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import app.billing.AppUtil;
import app.buddy.CdnConfig;
import app.call.ui.UpdateListener;
import app.chat.ShopItem;
import app.request.BaseRequest;
import app.request.LoginRequest;

/**
 * cashout_list, the cash-out options and the email of the user's last cash-out.
 * <p>
 * The reply carries e - the last email (may be empty) and d - the options, each read by
 * ShopItem.fromJson
 */
public final class CashoutListRequest extends BaseRequest implements Runnable {

    private final UpdateListener listener;

    public CashoutListRequest(Activity activity, UpdateListener listener) {
        super(true, false);
        this.listener = listener;
        StringBuilder sb = new StringBuilder();
        AppUtil.appendSystemParams(activity, sb);
        mHttpEntity.putString("ed", LoginRequest.encryptWithSessionKey(sb.toString()));
    }

    /**
     * Code 0 passes a Pair of (email, list of ShopItem); any other code passes null.
     */
    @Override
    public final void run() {
        try {
            final int code = execute();
            if (code != 0) {
                listener.onUpdate(code, null);
                return;
            }
            final JSONArray array = response.getJSONArray("d");
            final List<ShopItem> items = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                items.add(ShopItem.fromJson(array.getJSONObject(i)));
            }
            final String email = response.optString("e");
            listener.onUpdate(0, new Pair<>(email.length() == 0 ? null : email, items));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected final String getUrl() {
        return CdnConfig.cdnBaseUrl + "cashout_list";
    }
}
