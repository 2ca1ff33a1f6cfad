/*
 * Builds a getzan body with the session id, type and offset, encrypted with the session key into
 * "ed" and posted to a fixed URL.
 */
package app.api.request;

import app.request.BaseRequest;
import app.request.ConnectionChecker;
import app.request.LoginRequest;

/**
 * "getzan" request.
 * s - session key
 * gt - type
 * of - offset
 * vts - current time in milliseconds
 */
public final class GetZanRequest extends BaseRequest {

    public GetZanRequest(int type,int start) {
        super(false,true);
        StringBuilder buffer = new StringBuilder();
        buffer.append("s").append("=").append(ConnectionChecker.sessionId).append("&");
        buffer.append("gt").append("=").append(type).append("&");
        buffer.append("of").append("=").append(start).append("&");
        // The timestamp is the last field and has no trailing &. No system params are appended to
        // this body.
        buffer.append("vts=").append(System.currentTimeMillis());
        mHttpEntity.putString("ed", LoginRequest.encryptWithSessionKey(buffer.toString()));
    }

    @Override
    protected final String getUrl() {
        return "https://cdn.example/api/getzan";
    }
}
