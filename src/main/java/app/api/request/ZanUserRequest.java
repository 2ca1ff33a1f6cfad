package app.api.request;

import android.app.Activity;
import android.content.Context;

import app.billing.AppUtil;
import app.buddy.BuddyStore;
import app.request.BaseRequest;
import app.request.ConnectionChecker;
import app.request.LoginRequest;
import live.brainbattle.TrackingInstant;

/**
 * Sends a zan to a user.
 * s - session key, or the device key when there is no session
 * d - user id
 * <p>
 * Without a session the body is encrypted with the fixed key and "A" is set to 1.
 * </p>
 */
public final class ZanUserRequest extends BaseRequest {

    /**
     * Builds the body before encryption, e.g. s=<key>&d=123&o=1& followed by the system params;
     * o=1 is present only when a2z is set.
     */
    public ZanUserRequest(Context context, boolean a2z, String userId) {
        super(false,true);
        final StringBuilder sb = new StringBuilder();
        TrackingInstant me = (TrackingInstant) context.getApplicationContext();
        // Read once so the key choice and the encryption branch below always agree.
        final boolean hasSession = TrackingInstant.hasSession();
        sb.append("s").append("=").append(hasSession ? ConnectionChecker.sessionId : ConnectionChecker.apiKey).append("&");
        sb.append("d").append("=").append(userId).append("&");
        if (a2z) {
            sb.append("o=1&");
        }
        AppUtil.appendSystemParams(context, sb);
        // With a session the body goes as the "ed" field; without one it becomes the encrypted
        // body itself and "A"=1 marks the fixed key.
        if (hasSession) {
            mHttpEntity.putString("ed", LoginRequest.encryptWithSessionKey(sb.toString()));
        } else {
            mHttpEntity.setEncryptedBody(LoginRequest.encrypt(sb.toString()));
            mHttpEntity.putInt(1, "A");
        }
    }

    /**
     * Does nothing when offline or when AppUtil.isDigitsOnly rejects userId; otherwise the request
     * runs on BuddyStore.executor, not on the caller's thread.
     */
    public static void send(final Activity activity, final String userId) {
        if (!AppUtil.isNetworkConnected(activity)
                || !AppUtil.isDigitsOnly(userId)) {
            return;
        }
        BuddyStore.executor.execute(new ZanUserTask(activity, userId));
    }

    @Override
    protected final String getUrl() {
        return "https://cdn.example/api/zanuser";
    }
}
