/*
 * Applies the correct choice index from an answer-check reply;
 * BattleController.handleAnswerResponse posts this task to the battle handler. Once the index is
 * stored, later answers and the opponent task can score at once. If the player has answered, they
 * are scored, and when the opponent has answered too, the opponent's choice is rebuilt from
 * opponentAccuracy and the round closes. If only the opponent has answered, only the scores are
 * shown.
 */
package app.battle;

import android.os.SystemClock;

import app.chat.AnswerInfo;
import app.chat.QuizQuestion;

final class ResultTask implements Runnable {
    final BattleController controller;
    final QuizQuestion question;
    final int correctIndex;

    ResultTask(int correctIndex, QuizQuestion question, BattleController controller) {
        this.controller = controller;
        this.question = question;
        this.correctIndex = correctIndex;
    }

    @Override
    public final void run() {
        BattleController battle = this.controller;
        BattleController.getQuestionIndex(battle);
        battle.getClass();
        AnswerInfo info = new AnswerInfo(this.question.questionId);
        BattleController.setCorrectIndex(this.controller, this.correctIndex);
        if (BattleController.getLastAnswer(this.controller) != -1) {
            info.correctAnswer = BattleController.getCorrectIndex(this.controller);
            if (BattleController.getCorrectIndex(this.controller) == BattleController.getLastAnswer(this.controller)) {
                BattleController battle2 = this.controller;
                int myScore = BattleController.getMyScore(battle2);
                BattleController battle3 = this.controller;
                battle3.getClass();
                // Time is counted up to now, when the reply is handled; e.g. 7600 ms rounds to 8 s
                // for 120 points.
                BattleController.setMyScore(battle2, myScore + BattleController.calcPointsFor(battle3, SystemClock.uptimeMillis() - BattleController.getQuestionStartTime(this.controller)));
            }
            info.myAnswer = BattleController.getLastAnswer(this.controller);
            info.myScore = BattleController.getMyScore(this.controller);
            info.opponentScore = BattleController.getOpponentScore(this.controller);
            if (BattleController.getOpponentAccuracy(this.controller) != -1) {
                BattleController battle4 = this.controller;
                int choice;
                // Accuracy 100 means the opponent was right; 50 draws a wrong choice the same way
                // as OpponentAnswerTask.
                if (BattleController.getOpponentAccuracy(battle4) == 100) {
                    choice = BattleController.getCorrectIndex(this.controller);
                } else {
                    int correct = BattleController.getCorrectIndex(this.controller);
                    int length = this.question.getShuffledChoices().length;
                    choice = (int) Math.round(Math.random() * (length - 1));
                    if (correct == choice) {
                        choice++;
                        choice %= length;
                    }
                }
                info.opponentAnswer = choice;
                BattleController.setOpponentChoice(battle4, choice);
                if (info.finished = BattleController.isStreakBonus(this.controller)) {
                    info.outcome = BattleController.scoreState(this.controller);
                    this.controller.applyResult(info);
                    BattleController.notifyResultFor(this.controller, info.outcome);
                } else {
                    this.controller.applyResult(info);
                    BattleController.scheduleNextQuestion(this.controller);
                }
            } else {
                // The opponent has not answered yet, so OpponentAnswerTask will close the round.
                info.answeredByMe = true;
                this.controller.applyResult(info);
            }
        } else if (BattleController.getOpponentAccuracy(this.controller) != -1) {
            info.opponentScore = BattleController.getOpponentScore(this.controller);
            info.myScore = BattleController.getMyScore(this.controller);
            this.controller.applyResult(info);
        }
    }
}
