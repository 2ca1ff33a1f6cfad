package app.request;

import com.velbetro.sayhi.ChatService;
import com.velbetro.sayhi.IMWrapper;

import app.buddy.BuddyStore;
import app.buddy.CdnConfig;
import app.billing.AppUtil;

public final class TokenRequest extends BaseRequest {
    public TokenRequest(short cate) {
        super(true, true);
        params.put("gt", "aap");
        StringBuilder pack = new StringBuilder();
        int g = ChatService.gender;
        IMWrapper.getInstance();
        long vts = BuddyStore.getElapsedTime();
        // k is the md5Hex of session key, listeners, vts and gender joined in that order. The same
        // vts must go into both the vts field and the hash.
        android.support.v4.media.b_2.f(pack.append("vts=").append(vts).append("&")
                .append("g").append("=").append(g).append("&")
                .append("f").append("=").append(cate)
                .append("&k=").append(AppUtil.md5Hex(LoginRequest.getSessionKey() + ChatManager.listeners + vts + g)),
                params, "ed");
    }

    @Override
    protected final String getUrl() {
        return androidx.core.content.c_2.c(new StringBuilder(), CdnConfig.cdnBaseUrl, "sop");
    }
}
