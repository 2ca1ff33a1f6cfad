package app.call.request;

import android.content.Context;

import app.billing.AppUtil;
import app.buddy.CdnConfig;
import app.call.ui.UpdateListener;
import app.request.BaseRequest;
import app.request.LoginRequest;

/**
 * buy_hp, recovers game HP for 100 points. The reply carries the points left in "pts".
 */
public final class BuyHpRequest extends BaseRequest {

    private BuyHpRequest(Context context) {
        super(true, false);
        StringBuilder sb = new StringBuilder();
        AppUtil.appendSystemParams(context, sb);
        mHttpEntity.putString("ed", LoginRequest.encryptWithSessionKey(sb.toString()));
    }

    /**
     * Runs on the calling thread and passes the code with the raw response.
     */
    public static void send(Context context, UpdateListener callback) {
        try {
            final BuyHpRequest request = new BuyHpRequest(context);
            final int code = request.execute();
            callback.onUpdate(code, request.response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected final String getUrl() {
        return CdnConfig.cdnBaseUrl + "buy_hp";
    }
}
