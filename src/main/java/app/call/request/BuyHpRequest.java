package app.call.request;

import android.content.Context;

import app.billing.AppUtil;
import app.buddy.BuddyStore;
import app.buddy.CdnConfig;
import app.call.ui.UpdateListener;
import app.request.BaseRequest;
import app.request.LoginRequest;

/**
 * buy_hp, recovers game HP for 100 points. The reply carries the points left in "pts" and the
 * time the hearts are full again in "hp"; both are kept before the callback runs.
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
            if (code == 0) {
                BuddyStore.updateLatestTime(request.response.getLong("hp"), BuddyStore.getElapsedTime());
                BuddyStore.latestSeq = request.response.getInt("pts");
            }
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
