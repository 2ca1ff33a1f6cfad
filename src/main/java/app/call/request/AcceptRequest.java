package app.call.request;

import android.content.Context;

import app.billing.AppUtil;
import app.buddy.CdnConfig;
import app.request.BaseRequest;
import app.request.ConnectionChecker;
import app.request.LoginRequest;

/**
 * accept, answers an offered call.
 * <p>
 * d - room id, h - caller's id, st - the call's session token from the event
 */
public final class AcceptRequest extends BaseRequest {

    public AcceptRequest(Context context, String roomId, String caller) {
        super(true, false);
        StringBuilder sb = new StringBuilder();
        sb.append("d").append("=").append(roomId).append("&");
        sb.append("h").append("=").append(caller).append("&");
        sb.append("st").append("=").append(ConnectionChecker.sessionToken).append("&");
        AppUtil.appendSystemParams(context, sb);
        mHttpEntity.putString("ed", LoginRequest.encryptWithSessionKey(sb.toString()));
    }

    @Override
    protected final String getUrl() {
        return CdnConfig.cdnBaseUrl + "accept";
    }
}
