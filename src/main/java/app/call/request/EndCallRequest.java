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
 * end_call
 * <p>
 * d - room id, du - call length in seconds, sw - 1 to switch to a next room, ss - 1 when the
 * screen was shared. A reply for sw=1 carries the next room in "d" and may carry its user in "u".
 */
public final class EndCallRequest extends BaseRequest {

    private EndCallRequest(Context context, String roomId, int duration, boolean switchRoom, boolean screenShared) {
        super(true, false);
        StringBuilder sb = new StringBuilder();
        sb.append("d").append("=").append(roomId).append("&");
        sb.append("du").append("=").append(duration).append("&");
        sb.append("sw").append("=").append(switchRoom ? 1 : 0).append("&");
        sb.append("ss").append("=").append(screenShared ? 1 : 0).append("&");
        AppUtil.appendSystemParams(context, sb);
        mHttpEntity.putString("ed", LoginRequest.encryptWithSessionKey(sb.toString()));
    }

    /**
     * Runs on BuddyStore.executor. The callback may be null; otherwise it gets the code with the
     * raw response.
     */
    public static void sendAsync(final Activity activity, final String roomId, final int duration,
                                 final boolean switchRoom, final boolean screenShared,
                                 final UpdateListener callback) {
        BuddyStore.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final EndCallRequest request = new EndCallRequest(activity, roomId, duration, switchRoom, screenShared);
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
        return CdnConfig.cdnBaseUrl + "end_call";
    }
}
