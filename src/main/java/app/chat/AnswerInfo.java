package app.chat;

/**
 * One answer result of a battle question: both players' answers and scores, the correct answer
 * once revealed, and the outcome when the battle is over. Answers are original choice indexes;
 * -1 means none.
 */
public final class AnswerInfo {

    public final String questionId;
    public int myAnswer = -1;
    public int opponentAnswer = -1;
    /** Set when only the player's own answer is known, before the reveal. */
    public boolean answeredByMe;
    public int myScore;
    public int opponentScore;
    /** -1 until the correct answer is revealed. */
    public int correctAnswer = -1;
    public boolean finished;
    /** 0 won, 1 lost, 2 draw; -1 while not finished. */
    public int outcome = -1;

    public AnswerInfo(String questionId) {
        this.questionId = questionId;
    }
}
