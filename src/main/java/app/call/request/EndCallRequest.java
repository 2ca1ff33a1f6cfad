package app.call.request;

import android.app.Activity;

import app.buddy.BuddyStore;
import app.buddy.CdnConfig;
import app.call.ui.UpdateListener;
import app.request.BaseRequest;

/**
 * Ends a call room, and with switch asks for the next match at once.
 * s - session key
 * d - room id
 * t - call length in seconds
 * sw - 1 to be matched again
 * sh - 1 when the screen was shared
 * On 0 with sw the reply names the next room in "d" and may carry its profile in "u".
 */
public final class EndCallRequest extends BaseRequest {

    private EndCallRequest(String roomId, int duration, boolean switchRoom, boolean screenShared) {
        super(true, false);
        mHttpEntity.putString("d", roomId);
        mHttpEntity.putInt(duration, "t");
        mHttpEntity.putInt(switchRoom ? 1 : 0, "sw");
        mHttpEntity.putInt(screenShared ? 1 : 0, "sh");
    }

    /**
     * Runs on BuddyStore.executor; the callback, when given, gets the code and the raw reply.
     */
    public static void sendAsync(Activity activity, final String roomId, final int duration,
                                 final boolean switchRoom, final boolean screenShared,
                                 final UpdateListener callback) {
        BuddyStore.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final EndCallRequest request = new EndCallRequest(roomId, duration, switchRoom, screenShared);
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
        return CdnConfig.cdnBaseUrl + "ec";
    }
}
