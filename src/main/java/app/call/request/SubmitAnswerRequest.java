package app.call.request;

import android.app.Activity;

import app.billing.AppUtil;
import app.buddy.CdnConfig;
import app.call.ui.UpdateListener;
import app.request.BaseRequest;
import app.request.LoginRequest;

/**
 * answer, the choice picked for a battle question.
 * <p>
 * d - room id, q - question id, a - choice. Code 0 hands the correct choice ("d") as an Integer.
 */
public final class SubmitAnswerRequest extends BaseRequest implements Runnable {

    private final UpdateListener callback;

    public SubmitAnswerRequest(Activity activity, String roomId, String questionId, int choice, UpdateListener callback) {
        super(true, false);
        this.callback = callback;
        StringBuilder sb = new StringBuilder();
        sb.append("d").append("=").append(roomId).append("&");
        sb.append("q").append("=").append(questionId).append("&");
        sb.append("a").append("=").append(choice).append("&");
        AppUtil.appendSystemParams(activity, sb);
        mHttpEntity.putString("ed", LoginRequest.encryptWithSessionKey(sb.toString()));
    }

    @Override
    public final void run() {
        try {
            final int code = execute();
            callback.onUpdate(code, code == 0 ? Integer.valueOf(response.getInt("d")) : response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected final String getUrl() {
        return CdnConfig.cdnBaseUrl + "answer";
    }
}
