/*
 * Question view for a battle held in a call screen: answers go to the server with the room id
 * instead of being scored locally. Tapping the hint view hides it and sends a DeferredCall request
 * for the current question id. On success, that request runs DispatchTask on the UI thread with
 * the returned number, and code 120 shows a not-enough-points toast. markButtonWrong disables and
 * recolours the button of a wrong choice when it belongs to the current question.
 */
package app.battle;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import app.api.request.DispatchTask;
import app.billing.AppUtil;
import app.buddy.BuddyStore;
import app.call.request.DeferredCall;
import app.call.request.SubmitAnswerRequest;
import app.call.ui.CallScreen;
import app.call.ui.UpdateListener;
import app.request.ConnectionChecker;

import live.brainbattle.R;

public final class StartBattleView extends BattleQuestionController {
    public StartBattleView(Activity activity) {
        super(activity, true);
        this.hintView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                StartBattleView.this.hintView.setVisibility(8);
                BattleQuestionController battleView = StartBattleView.this;
                String questionId = battleView.question.questionId;
                Activity currentActivity = battleView.activity;
                UpdateListener listener = new UpdateListener() {
                    @Override
                    public final void onUpdate(int code, Object data) {
                        if (code == 0) {
                            StartBattleView view = StartBattleView.this;
                            String qid = questionId;
                            int intValue = (Integer) data;
                            view.activity.runOnUiThread(new DispatchTask(view, qid, intValue));
                        } else if (code == 120) {
                            AppUtil.showShortToast(StartBattleView.this.activity, R.string.title_not_enough_points);
                        }
                    }
                };
                // Nothing is sent unless ConnectionChecker.checkPreconditions returns true.
                if (ConnectionChecker.checkPreconditions(currentActivity, listener)) {
                    BuddyStore.executor.execute(new DeferredCall(currentActivity, questionId, listener, 0));
                }
            }
        });
    }

    public static void markButtonWrong(StartBattleView view, String questionId, int choice) {
        view.getClass();
        try {
            if (view.question.questionId.equals(questionId)) {
                // choice is mapped through shuffledIndexOf to the button's on-screen position; an
                // id for an earlier question is ignored, and any failure is only logged.
                Button button = view.getButton(view.question.shuffledIndexOf(choice));
                if (button != null) {
                    button.setClickable(false);
                    button.setTextColor(view.activity.getResources().getColor(R.color.tv_battle_answer_result));
                    button.setBackgroundResource(R.drawable.bkg_battle_answer_wrong);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected final void submitAnswer(int choice, String answer) {
        // The activity must be a CallScreen, or this cast throws ClassCastException.
        String roomId = ((CallScreen) this.activity).getRoomId();
        Activity currentActivity = this.activity;
        String questionId = this.question.questionId;
        // The reply is not used: the result comes back as an "answer" event.
        UpdateListener callback = new UpdateListener() {
            @Override
            public final void onUpdate(int code, Object data) {
            }
        };
        if (ConnectionChecker.checkPreconditions(currentActivity, callback)) {
            BuddyStore.executor.execute(new SubmitAnswerRequest(currentActivity, roomId, questionId, choice, callback));
        }
    }
}
