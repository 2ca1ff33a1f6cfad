/*
 * Starts a call search. startCall builds the request, executes it on the calling thread and passes
 * the status and raw response to the listener. appendCallParams is public and static, so other
 * callers can add the same g, gt, lan, a and k fields to their own body. Here the constructor
 * wraps those fields with the session id, sn=1 and the system params before encrypting into "ed".
 */
package app.api.request;

import android.app.Activity;
import android.content.Context;

import app.call.ui.UpdateListener;
import app.billing.AppUtil;
import app.request.BaseRequest;
import app.request.ConnectionChecker;
import app.request.LoginRequest;

/**
 * Starts a call.
 * s - session key
 * sn - always 1
 * g - group
 * gt - 0 for anonymous calls, 1 otherwise
 * lan - language code
 * a - area
 * k - bit 0: preferCommon; bit 1: allowMulti
 */
public final class CallRequest extends BaseRequest {

    private CallRequest(Context self, int group, String area, boolean preferCommon,
                        boolean allowMulti, boolean anonymous) {
        super(false, true);
        StringBuilder buffer = new StringBuilder();
        buffer.append("s").append("=").append(ConnectionChecker.sessionId).append("&");
        buffer.append("sn=1&");
        appendCallParams(buffer, group, area, preferCommon, allowMulti, anonymous);
        AppUtil.appendSystemParams(self, buffer);
        mHttpEntity.putString("ed", LoginRequest.encryptWithSessionKey(buffer.toString()));
    }

    public static void startCall(Activity self, int group, String area, boolean preferCommon, boolean allowMulti, boolean anonymous, UpdateListener callback) {
        try {
            final CallRequest request = new CallRequest(self, group, area, preferCommon, allowMulti, anonymous);
            final int statusCode = request.execute();
            callback.onUpdate(statusCode, request.response);
        } catch (Exception e) {
            // Failures while building or executing are printed only, and the listener is not
            // called.
            e.printStackTrace();
        }
    }

    /**
     * Appends the fields in a fixed order, each ending with &. Example: preferCommon and
     * allowMulti both true give flags 0x01|0x02 = 3, so k=3; only allowMulti gives k=2, and
     * neither gives k=0.
     */
    public static void appendCallParams(StringBuilder buffer, int group, String area,
                                 boolean preferCommon, boolean allowMulti,
                                 boolean anonymous) {
        int flags = 0;
        if (preferCommon) {
            flags |= 0x01;
        }
        if (allowMulti) {
            flags |= 0x02;
        }
        String languageCode = AppUtil.getLanguageCode();
        buffer.append("g").append("=").append(group).append("&");
        // The mapping is inverted: an anonymous call sends gt=0, any other call sends gt=1.
        buffer.append("gt").append("=").append(anonymous ? 0 : 1).append("&");
        buffer.append("lan").append("=").append(languageCode).append("&");
        buffer.append("a").append("=").append(area).append("&");
        buffer.append("k").append("=").append(flags).append("&");
    }

    @Override
    protected final String getUrl() {
        return "https://cdn.example/api/call";
    }
}
