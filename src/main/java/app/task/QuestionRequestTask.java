package app.task;

import app.buddy.CdnConfig;
import app.call.ui.UpdateListener;
import app.request.BaseRequest;

/**
 * Asks the server about one quiz question and reports on the calling thread. Kind 4 fetches the
 * index of the question's correct answer.
 * s - session key
 * d - question id
 * k - kind
 * The reply's "k" is handed to the listener as an Integer with code 0; other codes come with null.
 */
public final class QuestionRequestTask extends BaseRequest implements Runnable {
    public final String questionId;
    public final int kind;
    public final UpdateListener listener;

    public QuestionRequestTask(String questionId, int kind, UpdateListener listener) {
        super(true, false);
        this.questionId = questionId;
        this.kind = kind;
        this.listener = listener;
        mHttpEntity.putString("d", questionId);
        mHttpEntity.putInt(kind, "k");
    }

    @Override
    public final void run() {
        try {
            final int code = execute();
            listener.onUpdate(code, code == 0 ? Integer.valueOf(response.getInt("k")) : null);
        } catch (Exception e) {
            e.printStackTrace();
            listener.onUpdate(888, null);
        }
    }

    @Override
    protected final String getUrl() {
        return CdnConfig.cdnBaseUrl + "qk";
    }
}
