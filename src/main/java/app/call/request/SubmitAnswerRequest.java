package app.call.request;

import android.app.Activity;

import app.buddy.CdnConfig;
import app.call.ui.UpdateListener;
import app.request.BaseRequest;

/**
 * Sends the player's answer to a live-room question, on the calling thread. The result reaches
 * both players as an "answer" event; the listener gets the code and the raw reply.
 * s - session key
 * g - room id
 * d - question id
 * c - chosen answer (original index)
 */
public final class SubmitAnswerRequest extends BaseRequest implements Runnable {
    public final UpdateListener listener;

    public SubmitAnswerRequest(Activity activity, String roomId, String questionId, int choice,
                               UpdateListener listener) {
        super(true, false);
        this.listener = listener;
        mHttpEntity.putString("g", roomId);
        mHttpEntity.putString("d", questionId);
        mHttpEntity.putInt(choice, "c");
    }

    @Override
    public final void run() {
        final int code = execute();
        listener.onUpdate(code, response);
    }

    @Override
    protected final String getUrl() {
        return CdnConfig.cdnBaseUrl + "ans";
    }
}
