package app.call.request;

import android.app.Activity;
import android.content.Context;

import app.billing.AppUtil;
import app.buddy.BuddyStore;
import app.buddy.CdnConfig;
import app.call.ui.UpdateListener;
import app.request.BaseRequest;
import app.request.LoginRequest;

/**
 * start_call, sent once the peer has joined the room.
 * <p>
 * d - room id, m - 1 for a random match, c - 1 when the call consumes, h - the peer's id,
 * rc - 1 when the call is recorded, re - 1 when it is a rematch after the opponent left
 */
public final class StartCallRequest extends BaseRequest {

    private StartCallRequest(Context context, String roomId, boolean match, boolean consume,
                             String peer, boolean record, boolean rematch) {
        super(true, false);
        StringBuilder sb = new StringBuilder();
        sb.append("d").append("=").append(roomId).append("&");
        sb.append("m").append("=").append(match ? 1 : 0).append("&");
        sb.append("c").append("=").append(consume ? 1 : 0).append("&");
        if (peer != null) {
            sb.append("h").append("=").append(peer).append("&");
        }
        sb.append("rc").append("=").append(record ? 1 : 0).append("&");
        sb.append("re").append("=").append(rematch ? 1 : 0).append("&");
        AppUtil.appendSystemParams(context, sb);
        mHttpEntity.putString("ed", LoginRequest.encryptWithSessionKey(sb.toString()));
    }

    /**
     * Runs on BuddyStore.executor and hands the code with the raw response to the callback.
     */
    public static void sendAsync(final Activity activity, final String roomId, final boolean match,
                                 final boolean consume, final String peer, final boolean record,
                                 final boolean rematch, final UpdateListener callback) {
        BuddyStore.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final StartCallRequest request = new StartCallRequest(activity, roomId, match, consume, peer, record, rematch);
                    final int code = request.execute();
                    if (callback != null) {
                        callback.onUpdate(code, request.response);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected final String getUrl() {
        return CdnConfig.cdnBaseUrl + "start_call";
    }
}
