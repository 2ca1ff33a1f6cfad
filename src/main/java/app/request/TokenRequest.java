/*
 * Builds the token request. It sends gt=aap and an encrypted "ed" string holding the elapsed time,
 * the gender, the category and an md5Hex check value.
 */
package app.request;

import com.velbetro.sayhi.ChatService;
import com.velbetro.sayhi.IMWrapper;

import app.buddy.BuddyStore;
import app.buddy.CdnConfig;
import app.billing.AppUtil;

public final class TokenRequest extends BaseRequest {
    public TokenRequest(short cate) {
        super(true, true);
        params.putString("gt", "aap");
        StringBuilder pack = new StringBuilder();
        int g = ChatService.gender;
        IMWrapper.getInstance();
        // vts is read once, so the same value goes into the body and into the md5Hex of session
        // key, session id, vts and gender.
        long vts = BuddyStore.getElapsedTime();
        params.putString("ed", LoginRequest.encryptWithSessionKey(pack.append("vts=").append(vts).append("&")
                .append("g").append("=").append(g).append("&")
                .append("f").append("=").append(cate)
                .append("&k=").append(AppUtil.md5Hex(LoginRequest.getSessionKey() + ConnectionChecker.sessionId + vts + g)).toString()));
    }

    @Override
    protected final String getUrl() {
        return CdnConfig.cdnBaseUrl + "sop";
    }
}
