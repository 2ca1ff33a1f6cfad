package androidx.profileinstaller;

import android.app.Activity;

import app.buddy.CdnConfig;
import app.call.ui.UpdateListener;
import app.chat.QuizQuestion;
import app.request.BaseRequest;

/**
 * Fetches question number index of a solo battle and reports on the calling thread: code 0 with
 * the QuizQuestion, or the server's code (180 when there is no question) with null.
 * s - session key
 * no - question number, from 1
 * lan - language code
 */
public final class QuestionFetchTask implements Runnable {
    public final int index;
    public final Activity activity;
    public final UpdateListener callback;

    public QuestionFetchTask(int index, Activity activity, UpdateListener callback) {
        this.index = index;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public final void run() {
        final BaseRequest request = new BaseRequest(true, false) {
            {
                mHttpEntity.putInt(index, "no");
                mHttpEntity.putString("lan", app.billing.AppUtil.getLanguageCode());
            }

            @Override
            protected String getUrl() {
                return CdnConfig.cdnBaseUrl + "q";
            }
        };
        final int code = request.execute();
        if (code != 0) {
            callback.onUpdate(code, null);
            return;
        }
        final QuizQuestion question = QuizQuestion.fromJsonWithNumber(request.response, index);
        callback.onUpdate(question == null ? 888 : 0, question);
    }
}
