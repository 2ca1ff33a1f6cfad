package app.call.request;

import android.content.Context;

import app.billing.AppUtil;
import app.buddy.BuddyStore;
import app.buddy.CdnConfig;
import app.request.BaseRequest;
import app.request.LoginRequest;

/**
 * decline, refuses an offered match call.
 * <p>
 * d - room id, st - the call's session token, re - reason: 0 by the user, 1 busy in a call,
 * 2 network too slow
 */
public class DeclineRequest extends BaseRequest {

    protected DeclineRequest(Context context, String roomId, String token, int reason) {
        super(true, false);
        StringBuilder sb = new StringBuilder();
        sb.append("d").append("=").append(roomId).append("&");
        sb.append("st").append("=").append(token).append("&");
        sb.append("re").append("=").append(reason).append("&");
        AppUtil.appendSystemParams(context, sb);
        mHttpEntity.putString("ed", LoginRequest.encryptWithSessionKey(sb.toString()));
    }

    /**
     * Runs on BuddyStore.executor; the reply is not used.
     */
    public static void sendAsync(final Context context, final String roomId, final String token, final int reason) {
        BuddyStore.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    new DeclineRequest(context, roomId, token, reason).execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected String getUrl() {
        return CdnConfig.cdnBaseUrl + "decline";
    }
}
