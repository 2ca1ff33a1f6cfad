package app.call.request;

import android.app.Activity;

import app.billing.AppUtil;
import app.buddy.CdnConfig;
import app.call.ui.UpdateListener;
import app.request.BaseRequest;
import app.request.LoginRequest;

/**
 * open_chat, asks to open a chat with a user.
 * <p>
 * d - the user's id, g - the gift shown while opening (0 for none). The code and raw response go
 * to the launcher, which opens the chat.
 */
public final class OpenChatTask extends BaseRequest implements Runnable {

    private final UpdateListener launcher;

    public OpenChatTask(Activity activity, String userId, int gift, UpdateListener launcher) {
        super(true, false);
        this.launcher = launcher;
        StringBuilder sb = new StringBuilder();
        sb.append("d").append("=").append(userId).append("&");
        sb.append("g").append("=").append(gift).append("&");
        AppUtil.appendSystemParams(activity, sb);
        mHttpEntity.putString("ed", LoginRequest.encryptWithSessionKey(sb.toString()));
    }

    @Override
    public final void run() {
        try {
            final int code = execute();
            launcher.onUpdate(code, response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected final String getUrl() {
        return CdnConfig.cdnBaseUrl + "open_chat";
    }
}
