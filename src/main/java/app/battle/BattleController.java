/*
 * Runs a five-round quiz battle against a simulated opponent on one Handler. Each round fetches a
 * question and waits for a 3 s resume timer before showing it. The player's answer then races a
 * timed opponent answer and a 13 s timeout. Round state lives in fields that the package tasks
 * OpponentAnswerTask, ResultTask, TimeoutTask and ResumeTask read and write through static
 * accessors. Whichever of them completes a round either fetches the next question or, from round
 * 5, reports the outcome to the listener. After construction the first question is only parked,
 * and restart is what starts it.
 */
package app.battle;

import android.app.Activity;
import android.os.Handler;
import android.os.SystemClock;

import java.util.Random;

import app.billing.AppUtil;
import app.buddy.BuddyStore;
import app.buddy.SwitchListener;
import app.call.ui.UpdateListener;
import app.chat.AnswerInfo;
import app.chat.QuizQuestion;
import app.task.QuestionRequestTask;

public final class BattleController extends BattleQuestionController {
    /**
     * Set when the resume timer or restart asks for a question before it has arrived, so the fetch
     * callback shows it at once instead of parking it in pendingQuestion.
     */
    private boolean advancePending;
    /**
     * One opponent delay per round, read at questionIndex - 1, so questionIndex must be 1 to 5
     * when a question starts.
     */
    private final int[] delays = new int[5];
    private int questionIndex = 0;
    /** Counts restarts, so that a fetch begun before a restart is ignored when it returns. */
    private int generation = 0;
    /**
     * Fetched question waiting for the resume timer or restart to show it; null once shown or
     * while nothing has arrived.
     */
    private QuizQuestion pendingQuestion = null;
    /**
     * -1 until ResultTask stores the correct choice from the answer reply; no path scores or
     * closes a round before it is set.
     */
    private int correctIndex = -1;
    /**
     * Player's choice for the current round, -1 until submitAnswer runs.
     */
    private int lastAnswer = -1;
    /**
     * -1 until OpponentAnswerTask runs, then 100 for a correct opponent answer or 50 for a wrong
     * one; ResultTask rebuilds the opponent's choice from it.
     */
    private int opponentAccuracy = -1;
    /**
     * Opponent's chosen index, -1 until picked, which needs both the opponent answer and the
     * correct index.
     */
    private int opponentChoice = -1;
    /**
     * SystemClock.uptimeMillis() at the moment the current question was shown; answer times are
     * measured from it.
     */
    private long questionStartTime = -1;
    private int myScore = 0;
    private int opponentScore = 0;
    /**
     * Bound to the constructing thread's looper; every posted task runs there, and
     * removeCallbacksAndMessages(null) cancels a round's opponent, timeout, resume and
     * delayed-result tasks together.
     */
    private final Handler handler = new Handler();
    private final UpdateListener listener;

    public BattleController(Activity activity, UpdateListener listener) {
        super(activity, false);
        this.listener = listener;
        this.reset();
    }

    /**
     * Outcome code used by every final-round path: 2 on a tie, 1 when the opponent leads, 0 when
     * the player leads; e.g. 320 against 160 gives 0.
     */
    static int scoreState(BattleController controller) {
        int myScore = controller.myScore;
        int opponentScore = controller.opponentScore;
        return myScore == opponentScore ? 2 : myScore < opponentScore ? 1 : 0;
    }

    /**
     * Run by ResumeTask: shows the parked question now or, if the fetch has not returned, sets
     * advancePending so the fetch callback shows it on arrival.
     */
    static void showPendingQuestion(BattleController controller) {
        QuizQuestion question = controller.pendingQuestion;
        if (question != null) {
            controller.startQuestion(question, controller.questionIndex);
            controller.pendingQuestion = null;
        } else {
            controller.advancePending = true;
        }
    }

    /**
     * Clearing the handler first cancels the old round's opponent and timeout tasks so they cannot
     * touch the next round; the 3 s ResumeTask leaves the result on screen while the next question
     * loads.
     */
    static void scheduleNextQuestion(BattleController controller) {
        controller.handler.removeCallbacksAndMessages(null);
        controller.advancePending = false;
        controller.fetchQuestion();
        controller.handler.postDelayed(new ResumeTask(controller), 3000L);
    }

    // Faster answers earn more points; from the fifth round on they count double
    private int calcPoints(long elapsed) {
        // E.g. 4300 ms rounds to 4 s, giving (20 - 4) * 10 = 160, or 320 in round 5; answers under
        // 500 ms score the full 200.
        return Math.min((20 - Math.round(elapsed / 1000.0F)) * 10, 200) * (this.questionIndex >= 5 ? 2 : 1);
    }

    private void startQuestion(QuizQuestion question, int index) {
        this.questionStartTime = SystemClock.uptimeMillis();
        this.showQuestion(question);
        // index counts from 1, hence the - 1; a delay of -4300 posts a wrong opponent answer after
        // 4300 ms.
        int delay = this.delays[index - 1];
        this.handler.postDelayed(new OpponentAnswerTask(delay, question, this), Math.abs(delay));
        // The timeout carries its round index, so one left from an earlier round does nothing once
        // questionIndex has moved on.
        this.handler.postDelayed(new TimeoutTask(index, question, this), 13000L);
    }

    private void fetchQuestion() {
        // Per-round answer state goes back to -1 before the index advances, so the new round's
        // tasks start clean.
        this.opponentAccuracy = -1;
        this.correctIndex = -1;
        this.lastAnswer = -1;
        this.opponentChoice = -1;
        // The index advances at fetch time, so while the fetch is in flight questionIndex already
        // names the coming round.
        int index = ++this.questionIndex;
        int round = this.generation;
        Activity currentActivity = this.activity;
        UpdateListener callback = new UpdateListener() {
            @Override
            public final void onUpdate(int code, Object data) {
                try {
                    if (round != BattleController.this.generation) {
                        return;
                    }
                    // Code 0 with a question moves it to the handler thread; code 180 reports -1,
                    // and any other code, a null question or an exception reports -2 at once.
                    if (code == 0 && data != null) {
                        QuizQuestion question = (QuizQuestion) data;
                        BattleController.getHandler(BattleController.this).post(new Runnable() {
                            @Override
                            public final void run() {
                                // Checked again on the handler because a restart may run between
                                // the post and this step.
                                if (round != BattleController.this.generation) {
                                    return;
                                }
                                // If the resume timer or restart already asked for it, the
                                // question starts now; otherwise it is parked for them.
                                if (BattleController.isPending(BattleController.this)) {
                                    BattleController controller = BattleController.this;
                                    QuizQuestion pending = question;
                                    BattleController.showQuestionFor(BattleController.getQuestionIndex(controller), pending, controller);
                                } else {
                                    BattleController.setPendingQuestion(BattleController.this, question);
                                }
                                BattleQuestionController battleView = BattleController.this;
                                QuizQuestion current = question;
                                Activity viewActivity = battleView.activity;
                                String questionId = current.questionId;
                                // A follow-up request for the same question id goes to
                                // QuestionRequestTask with a SwitchListener bound to this view;
                                // offline, that listener gets code 19235 directly.
                                SwitchListener next = new SwitchListener(battleView, 3, current);
                                if (!AppUtil.isNetworkConnected(viewActivity)) {
                                    next.onUpdate(19235, null);
                                } else {
                                    BuddyStore.executor.execute(new QuestionRequestTask(questionId, 4, next));
                                }
                            }
                        });
                    } else if (code == 180) {
                        BattleController.this.getClass();
                        BattleController.notifyResultFor(BattleController.this, -1);
                    } else {
                        BattleController.this.getClass();
                        BattleController.notifyResultFor(BattleController.this, -2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    BattleController.notifyResultFor(BattleController.this, -2);
                }
            }
        };
        // Offline, the callback gets 19235, which is neither 0 nor 180 and so reports -2.
        if (!AppUtil.isNetworkConnected(currentActivity)) {
            callback.onUpdate(19235, null);
        } else {
            BuddyStore.executor.execute(new androidx.profileinstaller.QuestionFetchTask(index, currentActivity, callback));
        }
    }

    private void reset() {
        this.myScore = 0;
        this.opponentScore = 0;
        // Seeded from the wall clock, so each reset draws a new set of delays.
        Random random = new Random(System.currentTimeMillis());
        int i;
        // Opponent answer delay per round; a positive delay means a correct answer
        for (i = 0; i < this.delays.length; ++i) {
            // nextInt(7000) + 2000 gives 2000 to 8999 ms, all below the 13000 ms timeout.
            int delay = random.nextInt(7000) + 2000;
            boolean flip = random.nextBoolean();
            this.delays[i] = delay * (flip ? 1 : -1);
        }
        // Left false so the first question is parked until restart asks for it.
        this.advancePending = false;
        this.fetchQuestion();
    }

    private void notifyResult(int result) {
        UpdateListener callback = this.listener;
        if (callback != null) {
            // Errors -1 and -2 go out at once; final outcomes 0, 1 and 2 wait 3 s on the handler,
            // so a restart(true) before then cancels them.
            if (result != -2 && result != -1) {
                this.handler.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        BattleController.getListener(BattleController.this).onUpdate(result, null);
                    }
                }, 3000L);
            } else {
                callback.onUpdate(result, null);
            }
        }
    }

    /**
     * Receives the reply to an answer check: code 0 with an Integer correct index posts a
     * ResultTask to the handler; any other code, or null or non-Integer data, reports -2.
     */
    public static void handleAnswerResponse(BattleController controller, QuizQuestion question, int code, Object data) {
        controller.getClass();
        if (code == 0) {
            try {
                int intValue = (Integer) data;
                controller.handler.post(new ResultTask(intValue, question, controller));
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        controller.notifyResult(-2);
    }

    /**
     * With resetState, bumping generation makes any fetch still in flight be ignored, clearing the
     * handler cancels every posted task, and reset redraws delays and fetches round 1; then the
     * parked question starts, or advancePending makes it start on arrival.
     */
    public final void restart(boolean resetState) {
        if (resetState) {
            this.questionIndex = 0;
            this.generation++;
            this.pendingQuestion = null;
            this.handler.removeCallbacksAndMessages(null);
            this.reset();
        }
        QuizQuestion question = this.pendingQuestion;
        if (question != null) {
            this.startQuestion(question, this.questionIndex);
            this.pendingQuestion = null;
        } else {
            this.advancePending = true;
        }
    }

    @Override
    protected final void submitAnswer(int answer, String questionId) {
        // Stored first so ResultTask or OpponentAnswerTask can finish the round if they arrive
        // later.
        this.lastAnswer = answer;
        int correctIndex = this.correctIndex;
        // Without the correct index the answer is only recorded; ResultTask later scores it,
        // counting time up to when the reply is handled.
        if (correctIndex != -1) {
            AnswerInfo info = new AnswerInfo(questionId);
            if (answer == correctIndex) {
                // Points only for a correct answer; e.g. 4300 ms in round 2 adds 160.
                this.myScore += this.calcPoints(SystemClock.uptimeMillis() - this.questionStartTime);
            }
            int score = this.myScore;
            int oppScore = this.opponentScore;
            info.myScore = score;
            info.myAnswer = answer;
            info.opponentScore = oppScore;
            int opponentAccuracyValue = this.opponentAccuracy;
            int result = 1;
            // The opponent has not answered yet: only the player's side is shown, and
            // OpponentAnswerTask closes the round.
            if (opponentAccuracyValue == -1) {
                info.answeredByMe = true;
                this.applyResult(info);
            } else {
                info.opponentAnswer = this.opponentChoice;
                info.correctAnswer = this.correctIndex;
                boolean streak;
                if (this.questionIndex >= 5) {
                    streak = true;
                } else {
                    streak = false;
                }
                info.finished = streak;
                if (streak) {
                    // Same mapping as scoreState: equal scores give 2, the player ahead gives 0,
                    // otherwise result keeps 1.
                    if (score == oppScore) {
                        result = 2;
                    } else if (score >= oppScore) {
                        result = 0;
                    }
                    info.outcome = result;
                    this.applyResult(info);
                    this.notifyResult(info.outcome);
                } else {
                    this.applyResult(info);
                    // Same steps as scheduleNextQuestion.
                    this.handler.removeCallbacksAndMessages(null);
                    this.advancePending = false;
                    this.fetchQuestion();
                    this.handler.postDelayed(new ResumeTask(this), 3000L);
                }
            }
        } else {
            this.lastAnswer = answer;
        }
    }

    /**
     * These static accessors let the package's task classes read and change round state from their
     * runnables.
     */
    static void setPendingQuestion(BattleController controller, QuizQuestion question) {
        controller.pendingQuestion = question;
    }

    static void setCorrectIndex(BattleController controller, int correctIndex) {
        controller.correctIndex = correctIndex;
    }

    static void setMyScore(BattleController controller, int score) {
        controller.myScore = score;
    }

    static int calcPointsFor(BattleController controller, long elapsed) {
        return controller.calcPoints(elapsed);
    }

    /**
     * True from questionIndex 5, which both doubles points and marks the last round, as delays
     * holds five rounds.
     */
    static boolean isStreakBonus(BattleController controller) {
        return controller.questionIndex >= 5;
    }

    static void showQuestionFor(int index, QuizQuestion question, BattleController controller) {
        controller.startQuestion(question, index);
    }

    static void notifyResultFor(BattleController controller, int result) {
        controller.notifyResult(result);
    }

    static int getQuestionIndex(BattleController controller) {
        return controller.questionIndex;
    }

    static int getOpponentChoice(BattleController controller) {
        return controller.opponentChoice;
    }

    static int getOpponentAccuracy(BattleController controller) {
        return controller.opponentAccuracy;
    }

    static int getOpponentScore(BattleController controller) {
        return controller.opponentScore;
    }

    static UpdateListener getListener(BattleController controller) {
        return controller.listener;
    }

    static Handler getHandler(BattleController controller) {
        return controller.handler;
    }

    static int getCorrectIndex(BattleController controller) {
        return controller.correctIndex;
    }

    static long getQuestionStartTime(BattleController controller) {
        return controller.questionStartTime;
    }

    static int getLastAnswer(BattleController controller) {
        return controller.lastAnswer;
    }

    static int getMyScore(BattleController controller) {
        return controller.myScore;
    }

    static boolean isPending(BattleController controller) {
        return controller.advancePending;
    }

    static void setOpponentChoice(BattleController controller, int choice) {
        controller.opponentChoice = choice;
    }

    static void setOpponentAccuracy(BattleController controller, int accuracy) {
        controller.opponentAccuracy = accuracy;
    }

    static void setOpponentScore(BattleController controller, int score) {
        controller.opponentScore = score;
    }
}
