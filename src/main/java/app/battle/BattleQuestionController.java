/*
 * Drives the on-screen side of a two-player quiz round. showQuestion resets the four answer
 * buttons, loads the shuffled choices and reveals them after two seconds, then starts the
 * countdown. onClick maps the pressed button back to the original choice index and hands it to the
 * subclass through submitAnswer. applyResult takes an AnswerInfo built by parseResult from a
 * server message, marks both players' picks, moves the score bars and locks the buttons. The
 * choices, selected index, previous score and first-question flag are shared between these calls,
 * so showQuestion must run before the clicks and results for its question.
 */
package app.battle;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.billing.AppUtil;
import app.buddy.BuddyStore;
import app.chat.AnswerInfo;
import app.chat.QuizQuestion;

import common.customview.CountDownTimerView;
import common.customview.ScoreView;

import java.util.Iterator;

import live.brainbattle.R;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BattleQuestionController implements View.OnClickListener {
    protected final Activity activity;
    protected final Button answerA;
    protected final Button answerB;
    protected final Button answerC;
    protected final Button answerD;
    /**
     * Answer texts in display order: entry i is the text on button i (A=0 through D=3), replaced
     * by each showQuestion.
     */
    protected String[] choices;
    private final CountDownTimerView countdown;
    protected final TextView hintView;
    private final TextView leftScore;
    private final ScoreView leftScoreBar;
    protected QuizQuestion question;
    private final View panel;
    /**
     * True until a question has been shown; applyResult sets it back to true when a match
     * finishes, so the next showQuestion shows the panel and zeroes both score bars again.
     */
    private boolean firstQuestion = true;
    private final TextView questionView;
    private final TextView rightScore;
    private final ScoreView rightScoreBar;
    /**
     * Original (unshuffled) choice index of the local player's pick, or -1 before any pick;
     * applyResult maps it back to a button when only the local answer is known.
     */
    protected int selectedIndex = -1;
    /**
     * Local score after the last applied result, or 0 after a finished match; an interim result
     * counts the local pick as correct only when the new score exceeds it.
     */
    private int previousScore = 0;
    private final TextView titleView;

    /**
     * Plays the wrapped interpolator forward over the first half and backward over the second, so
     * the animation ends where it started. Example: inputs 0.25 and 0.75 both give the inner value
     * at 0.5, and input 1.0 gives the inner value at 0.
     */
    private static final class PulseInterpolator implements Interpolator {
        private final Interpolator interpolator;

        PulseInterpolator(AccelerateDecelerateInterpolator interpolator) {
            this.interpolator = interpolator;
        }

        @Override // android.view.animation.Interpolator, android.animation.TimeInterpolator
        public final float getInterpolation(float input) {
            if (input < 0.5f) {
                return this.interpolator.getInterpolation(input * 2.0f);
            }
            return this.interpolator.getInterpolation((1.0f - input) * 2.0f);
        }
    }

    /**
     * Sends the local answer: i is the original choice index from originalIndexOf and str is the
     * question id. Only onClick calls it, after all four buttons are made unclickable.
     */
    abstract void submitAnswer(int i, String str);

    public BattleQuestionController(Activity activity2, boolean hasHint) {
        this.activity = activity2;
        this.panel = activity2.findViewById(R.id.battle_panel);
        this.questionView = (TextView) activity2.findViewById(R.id.tv_question);
        this.answerA = (Button) activity2.findViewById(R.id.bt_answer_a);
        this.answerB = (Button) activity2.findViewById(R.id.bt_answer_b);
        this.answerC = (Button) activity2.findViewById(R.id.bt_answer_c);
        this.answerD = (Button) activity2.findViewById(R.id.bt_answer_d);
        this.answerA.setOnClickListener(this);
        this.answerB.setOnClickListener(this);
        this.answerC.setOnClickListener(this);
        this.answerD.setOnClickListener(this);
        this.leftScore = (TextView) activity2.findViewById(R.id.tv_score_left);
        this.rightScore = (TextView) activity2.findViewById(R.id.tv_score_right);
        ScoreView leftBar = (ScoreView) activity2.findViewById(R.id.score_left);
        this.leftScoreBar = leftBar;
        // Both bars share a 1200-point maximum so they are drawn to the same scale.
        leftBar.setMaxScore(1200);
        ScoreView rightBar = (ScoreView) activity2.findViewById(R.id.score_right);
        this.rightScoreBar = rightBar;
        rightBar.setMaxScore(1200);
        CountDownTimerView countdown2 = (CountDownTimerView) activity2.findViewById(R.id.countdown_view);
        this.countdown = countdown2;
        countdown2.setProgressColor(Color.parseColor("#fff15649"), -1);
        this.titleView = (TextView) activity2.findViewById(R.id.tv_battle_title);
        // hintView is set only when there is a hint, and every later use checks it for null.
        if (hasHint) {
            TextView hintView2 = (TextView) activity2.findViewById(R.id.bt_hint_wrong);
            this.hintView = hintView2;
            Drawable hintIcon = ContextCompat.getDrawable(activity2, R.drawable.bt_hint_wrong);
            // The icon is scaled to 30dp square and placed above the hint text.
            int d = AppUtil.dpToPx(activity2, 30);
            hintIcon.setBounds(0, 0, d, d);
            hintView2.setCompoundDrawables(null, hintIcon, null, null);
            return;
        }
        this.hintView = null;
    }

    /**
     * Reads a result message for userId. A comma in "h" sets both answers to -1. Otherwise, a "d"
     * array gives each entry's answer to the local player when its "h" matches userId, and to the
     * opponent for any other entry. Without "d", only answeredByMe is set, and only when "h" is
     * userId. Any score key other than userId counts as the opponent's, so if there are several,
     * the last one read wins. Fields whose keys are absent keep their constructor values. A
     * missing required key such as "qid", "h" or "score" makes getString or getJSONObject throw a
     * JSONException.
     */
    public static AnswerInfo parseResult(String userId, JSONObject data) throws Exception {
        AnswerInfo info = new AnswerInfo(data.getString("qid"));
        if (data.getString("h").indexOf(",") == -1) {
            if (data.has("d")) {
                JSONArray arr = data.getJSONArray("d");
                int len = arr.length();
                for (int i = 0; i < len; i++) {
                    JSONObject detail = arr.getJSONObject(i);
                    if (detail.getString("h").equals(userId)) {
                        info.myAnswer = detail.getInt("d");
                    } else {
                        info.opponentAnswer = detail.getInt("d");
                    }
                }
            } else if (data.getString("h").equals(userId)) {
                info.answeredByMe = true;
            }
        } else {
            info.opponentAnswer = -1;
            info.myAnswer = -1;
        }
        JSONObject scores = data.getJSONObject("score");
        Iterator<String> keys = scores.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (key.equals(userId)) {
                info.myScore = scores.getInt(key);
            } else {
                info.opponentScore = scores.getInt(key);
            }
        }
        if (data.has("k")) {
            info.correctAnswer = data.getInt("k");
        }
        if (data.has("end")) {
            Iterator<String> endKeys = data.getJSONObject("end").keys();
            while (endKeys.hasNext()) {
                String key2 = endKeys.next();
                if (userId.equals(key2)) {
                    JSONObject me = data.getJSONObject("end").getJSONObject(key2);
                    // Only the entry for userId is read: its star and lv, with the message's ts,
                    // go to BuddyStore, and the loop stops after it.
                    BuddyStore.updateLatestPosition(me.getInt("star"), me.getInt("lv"), data.getLong("ts"));
                    info.finished = true;
                    // outcome: 0 when ahead, 1 when behind or named in "ed", 2 on a tie
                    if (!data.has("ed")) {
                        if (info.myScore > info.opponentScore) {
                            info.outcome = 0;
                        } else if (info.myScore < info.opponentScore) {
                            info.outcome = 1;
                        } else {
                            info.outcome = 2;
                        }
                    } else if (data.getString("ed").equals(userId)) {
                        info.outcome = 1;
                    } else {
                        info.outcome = 0;
                    }
                    break;
                }
            }
        }
        return info;
    }

    /**
     * Grows the view to 120% around its centre and back within 200 ms, because PulseInterpolator
     * reverses at the midpoint.
     */
    private static ScaleAnimation createPulseAnimation() {
        ScaleAnimation pulse = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, 1, 0.5f, 1, 0.5f);
        pulse.setDuration(200);
        pulse.setInterpolator(new PulseInterpolator(new AccelerateDecelerateInterpolator()));
        return pulse;
    }

    /**
     * The view's tag holds the pending {leftIcon, rightIcon, background}. On the first call (tag
     * null) only the pulse starts, and 250 ms later the styling is applied from whatever the tag
     * then holds. A second call inside that window styles the view at once, and its values also
     * win the delayed pass. If the tag has been cleared by then, the captured values are passed in
     * again, which takes the first branch once more.
     */
    private void animateAnswerResult(final TextView textView, final int leftIcon, final int rightIcon, final int background) {
        if (textView.getTag() == null) {
            textView.setTag(new int[]{leftIcon, rightIcon, background});
            textView.startAnimation(createPulseAnimation());
            textView.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    int[] newValues = (int[]) textView.getTag();
                    if (newValues != null) {
                        BattleQuestionController.this.animateAnswerResult(textView, newValues[0], newValues[1], newValues[2]);
                        return;
                    }
                    BattleQuestionController.this.animateAnswerResult(textView, leftIcon, rightIcon, background);
                }
            }, 250);
            return;
        }
        textView.setTag(new int[]{leftIcon, rightIcon, background});
        textView.setCompoundDrawablesWithIntrinsicBounds(leftIcon, 0, rightIcon, 0);
        textView.setBackgroundResource(background);
        textView.setTextColor(this.activity.getResources().getColor(R.color.tv_battle_answer_result));
    }

    /**
     * The local pick's icon goes on the right and the opponent's on the left, matching the right
     * and left score sides. When both picked the same button, that button carries both icons with
     * the local player's background; when both are null, nothing is shown.
     */
    private void showAnswerResult(Button mine, boolean isMineOk, Button other, boolean isOtherOk) {
        int mineIcon = isMineOk ? R.drawable.img_answer_correct : R.drawable.img_answer_wrong;
        int otherIcon = isOtherOk ? R.drawable.img_answer_correct : R.drawable.img_answer_wrong;
        int bgMine = isMineOk ? R.drawable.bkg_battle_answer_right : R.drawable.bkg_battle_answer_wrong;
        int bgOther = isOtherOk ? R.drawable.bkg_battle_answer_right : R.drawable.bkg_battle_answer_wrong;
        if (mine == other) {
            if (mine != null) {
                animateAnswerResult(mine, otherIcon, mineIcon, bgMine);
            }
        } else {
            if (mine != null) {
                animateAnswerResult(mine, 0, mineIcon, bgMine);
            }
            if (other != null) {
                animateAnswerResult(other, otherIcon, 0, bgOther);
            }
        }
    }

    /**
     * The first argument feeds the right-hand label and bar, the second the left. In animated
     * mode, only a side whose bar target changes gets the pulse and animation: a left target of
     * 300 receiving 300 gives diff 0 and no animation. Non-animated mode sets both bars directly,
     * as on the first question.
     */
    private void updateScores(int rightScoreValue, int leftScoreValue, boolean animated) {
        this.leftScore.setText(String.valueOf(leftScoreValue));
        this.rightScore.setText(String.valueOf(rightScoreValue));
        int diffLeft = Math.abs(this.leftScoreBar.getCurrentTargetScore() - leftScoreValue);
        int diffRight = Math.abs(this.rightScoreBar.getCurrentTargetScore() - rightScoreValue);
        if (animated) {
            if (diffLeft != 0) {
                this.leftScore.startAnimation(createPulseAnimation());
                this.leftScoreBar.startScoreAnim(leftScoreValue, -1);
            }
            if (diffRight != 0) {
                this.rightScore.startAnimation(createPulseAnimation());
                this.rightScoreBar.startScoreAnim(rightScoreValue, -1);
                return;
            }
            return;
        }
        this.leftScoreBar.setCurrentScore(leftScoreValue);
        this.rightScoreBar.setCurrentScore(rightScoreValue);
    }

    /**
     * Maps display positions 0 to 3 to buttons A to D; any other value, including -1 for no
     * answer, gives null.
     */
    protected final Button getButton(int letter) {
        if (letter != 0) {
            if (letter != 1) {
                if (letter != 2) {
                    if (letter != 3) {
                        return null;
                    }
                    return this.answerD;
                }
                return this.answerC;
            }
            return this.answerB;
        }
        return this.answerA;
    }

    /**
     * A result with a correct answer (anything but -1) reveals the outcome of the question; any
     * other result is an interim update. Either way, previousScore ends as the local score, or as
     * 0 with firstQuestion reset when the result finishes the match.
     */
    public final void applyResult(AnswerInfo ai) {
        int leftScoreValue;
        if (ai.correctAnswer != -1) {
            View view = this.hintView;
            if (view != null) {
                view.setVisibility(8);
            }
            if (this.question == null) {
                return;
            }
            // The correct answer is an original index, so its text is searched in the shuffled
            // choices to find its display position. Example: correct index 2 whose text sits at
            // choices[0] gives ok 0.
            String rightId = this.question.getChoice(ai.correctAnswer);
            int ok = -1;
            int i = 0;
            while (true) {
                if (i >= this.choices.length) {
                    break;
                } else if (this.choices[i].equals(rightId)) {
                    ok = i;
                    break;
                } else {
                    i++;
                }
            }
            // A negative answer means no pick and maps to -1, which getButton turns into null.
            int myIndex = ai.myAnswer < 0 ? -1 : this.question.shuffledIndexOf(ai.myAnswer);
            Button myBtn = getButton(myIndex);
            boolean rightOk = myIndex == ok;
            int otherIndex = ai.opponentAnswer < 0 ? -1 : this.question.shuffledIndexOf(ai.opponentAnswer);
            Button otherBtn = getButton(otherIndex);
            boolean rightOther = otherIndex == ok;
            showAnswerResult(myBtn, rightOk, otherBtn, rightOther);
            // When neither player was right, the correct button is pulsed and then restyled 200 ms
            // later by HighlightRightAnswer.
            if (!rightOk && !rightOther) {
                Button rightBtn = getButton(this.question.shuffledIndexOf(ai.correctAnswer));
                rightBtn.startAnimation(createPulseAnimation());
                rightBtn.postDelayed(new HighlightRightAnswer(this, rightBtn), 200);
            }
            updateScores(ai.myScore, ai.opponentScore, true);
            // The countdown is hidden but keeps its space (INVISIBLE), and the buttons stay locked
            // until the next showQuestion.
            this.countdown.setVisibility(4);
            this.answerA.setClickable(false);
            this.answerB.setClickable(false);
            this.answerC.setClickable(false);
            this.answerD.setClickable(false);
        } else {
            // Only the local pick is known here, so its correctness is inferred from the score
            // rising above previousScore.
            if (ai.answeredByMe) {
                int idx = this.selectedIndex;
                showAnswerResult(getButton(idx >= 0 ? this.question.shuffledIndexOf(idx) : -1), this.previousScore < ai.myScore, null, false);
            }
            updateScores(ai.myScore, ai.opponentScore, true);
        }
        if (!ai.finished) {
            leftScoreValue = ai.myScore;
        } else {
            leftScoreValue = 0;
            this.firstQuestion = true;
        }
        this.previousScore = leftScoreValue;
    }

    /**
     * Button tags are cleared so that animateAnswerResult pulses afresh on the next result.
     */
    public final void showQuestion(final QuizQuestion q) {
        final int defaultTextColor = this.activity.getResources().getColor(R.color.tv_battle_answer_normal);
        this.answerA.setCompoundDrawables(null, null, null, null);
        this.answerA.setBackgroundResource(R.drawable.bkg_battle_answer_normal);
        this.answerA.setTextColor(defaultTextColor);
        this.answerA.setTag(null);
        this.answerB.setCompoundDrawables(null, null, null, null);
        this.answerB.setBackgroundResource(R.drawable.bkg_battle_answer_normal);
        this.answerB.setTextColor(defaultTextColor);
        this.answerB.setTag(null);
        this.answerC.setCompoundDrawables(null, null, null, null);
        this.answerC.setBackgroundResource(R.drawable.bkg_battle_answer_normal);
        this.answerC.setTextColor(defaultTextColor);
        this.answerC.setTag(null);
        this.answerD.setCompoundDrawables(null, null, null, null);
        this.answerD.setBackgroundResource(R.drawable.bkg_battle_answer_normal);
        this.answerD.setTextColor(defaultTextColor);
        this.answerD.setTag(null);
        // The panel is shown and both scores are zeroed without animation only at the start of a
        // match.
        if (this.firstQuestion) {
            this.panel.setVisibility(0);
            updateScores(0, 0, false);
            this.firstQuestion = false;
        }
        this.selectedIndex = -1;
        this.question = q;
        this.questionView.setText(q.question);
        // choices keeps QuizQuestion's shuffled order so that onClick and applyResult can map
        // buttons back to original indices.
        final String[] options = this.question.getShuffledChoices();
        this.choices = options;
        // The buttons stay INVISIBLE while the question fades in, and all appear together after
        // 2000 ms.
        this.answerA.setVisibility(4);
        this.answerB.setVisibility(4);
        this.answerC.setVisibility(4);
        this.answerD.setVisibility(4);
        TextView textView = this.questionView;
        textView.startAnimation(AnimationUtils.loadAnimation(this.activity, android.R.anim.fade_in));
        this.questionView.setVisibility(0);
        // Numbers below 5 get a numbered title; from 5 on, the title announces the last question
        // and double score.
        if (q.getNumber() < 5) {
            this.titleView.setText(this.activity.getString(R.string.question_of_no, new Object[]{String.valueOf(q.getNumber())}));
        } else {
            this.titleView.setText(this.activity.getString(R.string.last_question) + "\n" + this.activity.getString(R.string.double_score));
        }
        this.titleView.setVisibility(0);
        // options needs at least two texts; C and D are filled, enabled and shown only when a
        // third and fourth exist, so unused buttons stay invisible.
        this.questionView.postDelayed(new Runnable() {
            @Override
            public final void run() {
                if (hintView != null) {
                    hintView.setVisibility(0);
                }
                answerA.setText(options[0]);
                answerB.setText(options[1]);
                if (options.length >= 3) {
                    answerC.setText(options[2]);
                }
                if (options.length >= 4) {
                    answerD.setText(options[3]);
                }
                answerA.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));
                answerB.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));
                answerC.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));
                answerD.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));
                answerA.setClickable(true);
                answerB.setClickable(true);
                if (options.length >= 3) {
                    answerC.setClickable(true);
                }
                if (options.length >= 4) {
                    answerD.setClickable(true);
                }
                answerA.setVisibility(0);
                answerB.setVisibility(0);
                if (options.length >= 3) {
                    answerC.setVisibility(0);
                }
                if (options.length >= 4) {
                    answerD.setVisibility(0);
                }
                BattleQuestionController.startCountdown(BattleQuestionController.this);
            }
        }, 2000);
    }

    /**
     * Hides the title and starts the countdown animation with 10. It is static and takes the
     * controller because the delayed Runnable in showQuestion calls it.
     */
    static void startCountdown(BattleQuestionController controller) {
        controller.titleView.setVisibility(8);
        controller.countdown.setVisibility(0);
        controller.countdown.startTimerAnim(10);
    }

    /**
     * Converts the pressed button's display position to the original choice index through choices.
     * A position past the end of choices throws IndexOutOfBoundsException, and the click is then
     * ignored with no change.
     */
    @Override
    public final void onClick(View view) {
        int shuffledOk;
        try {
            int id = view.getId();
            if (id == R.id.bt_answer_a) {
                shuffledOk = this.question.originalIndexOf(this.choices[0]);
            } else if (id == R.id.bt_answer_b) {
                shuffledOk = this.question.originalIndexOf(this.choices[1]);
            } else if (id == R.id.bt_answer_c) {
                shuffledOk = this.question.originalIndexOf(this.choices[2]);
            } else if (id == R.id.bt_answer_d) {
                shuffledOk = this.question.originalIndexOf(this.choices[3]);
            } else {
                shuffledOk = -1;
            }
        } catch (IndexOutOfBoundsException e) {
            return;
        }
        if (this.hintView != null) {
            this.hintView.setVisibility(8);
        }
        // The restyling happens even when the index is -1, but only a real index locks the buttons
        // and submits.
        view.setBackgroundResource(R.drawable.bkg_battle_answer_sel);
        ((TextView) view).setTextColor(this.activity.getResources().getColor(R.color.tv_battle_answer_result));
        this.selectedIndex = shuffledOk;
        if (shuffledOk != -1) {
            this.answerA.setClickable(false);
            this.answerB.setClickable(false);
            this.answerC.setClickable(false);
            this.answerD.setClickable(false);
            submitAnswer(shuffledOk, this.question.questionId);
        }
    }
}
