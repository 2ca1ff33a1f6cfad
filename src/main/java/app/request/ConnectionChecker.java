package app.request;

import android.content.Context;
import android.util.Log;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import live.brainbattle.TrackingInstant;

import app.billing.AppUtil;
import app.call.ui.UpdateListener;

/**
 * Shared session state is static, so every request instance sees the values last stored by
 * saveSession.
 */
public abstract class ConnectionChecker {
    public static String sessionId;
    public static long timeOffset;
    public static String apiKey;
    /**
     * The session of the call last offered in an event, kept for answering or declining it.
     */
    public static String sessionToken;
    /**
     * An error left by the last login; a push message then tries the login again.
     */
    public static String pendingError;
    protected final boolean sessionRequired;
    protected final ApiClient api = new ApiClient();
    // The request classes name the parameter holder in three ways.
    protected final ApiClient params = api, deviceInfo = api, mHttpEntity = api;
    /**
     * The parsed reply of the last execute(), also read as json.
     */
    public JSONObject response;
    public JSONObject json;

    /**
     * The session id is read once, at construction, and sent as parameter "s"; a later saveSession
     * does not change requests already built.
     */
    protected ConnectionChecker(final boolean sessionRequired) {
        this.sessionRequired = sessionRequired;
        if(sessionRequired){
            if(sessionId != null){
                api.putString("s", sessionId);
            } else {
                Log.e("IRequest", "ERROR!!! sessionId shouldn't be null here!!!!!!!!!!!");
            }
        }
    }

    /**
     * Reports 103 when there is no tracking session and 19235 when the network is down. The
     * session check runs first, so with neither, only 103 is reported.
     */
    public static boolean checkPreconditions(final Context context, final UpdateListener listener){
        if (!TrackingInstant.hasSession()) {
            if(listener != null) {
                listener.onUpdate(103, null);
            }
            return false;
        } else if(!AppUtil.isNetworkConnected(context)){
            if(listener != null) {
                listener.onUpdate(19235, null);
            }
            return false;
        }
        return true;
    }

    public static void saveSession(final long timeOffset, final Context context, final String sessionId) {
        ConnectionChecker.sessionId = sessionId;
        // persist the time offset only when it differs noticeably from the last known value
        if(timeOffset != 0 && Math.abs(timeOffset - ConnectionChecker.timeOffset) > TimeUnit.SECONDS.toMillis(5)) {
            context.getSharedPreferences("rxs", Context.MODE_PRIVATE).edit().putLong("toff", timeOffset).apply();
        }
        // Kept in memory even when not persisted, so the next 5-second comparison is against this
        // value rather than the stored one.
        ConnectionChecker.timeOffset = timeOffset;
    }

    /**
     * Runs the request on the caller's thread and returns its result code.
     */
    public abstract int execute();

    public int getResultCode() {
        return execute();
    }

    public int send() {
        return execute();
    }

    protected final void setResponse(final JSONObject reply) {
        response = reply;
        json = reply;
    }

    /**
     * Requests override getUrl or getPath.
     */
    protected String getUrl() {
        return getPath();
    }

    protected String getPath() {
        return null;
    }
}
