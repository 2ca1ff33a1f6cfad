/*
 * Closes a round 13 s after its question appeared if the player never answered, provided the
 * correct index has arrived. It acts only while questionIndex still equals the round it was posted
 * for, so one left from an earlier round does nothing.
 */
package app.battle;

import app.chat.AnswerInfo;
import app.chat.QuizQuestion;

final class TimeoutTask implements Runnable {
    final BattleController controller;
    final int index;
    final QuizQuestion question;

    TimeoutTask(int index, QuizQuestion question, BattleController controller) {
        this.controller = controller;
        this.index = index;
        this.question = question;
    }

    @Override
    public final void run() {
        if (BattleController.getQuestionIndex(this.controller) == this.index) {
            AnswerInfo info = new AnswerInfo(this.question.questionId);
            if (BattleController.getCorrectIndex(this.controller) != -1) {
                // If the player did answer, submitAnswer or ResultTask ends the round instead, so
                // this task does nothing then.
                if (BattleController.getLastAnswer(this.controller) == -1) {
                    info.correctAnswer = BattleController.getCorrectIndex(this.controller);
                    info.opponentAnswer = BattleController.getOpponentChoice(this.controller);
                    info.myScore = BattleController.getMyScore(this.controller);
                    info.opponentScore = BattleController.getOpponentScore(this.controller);
                    // The player gains no points; the round ends with the final outcome in round
                    // 5, or with the next fetch otherwise.
                    if (info.finished = BattleController.isStreakBonus(this.controller)) {
                        info.outcome = BattleController.scoreState(this.controller);
                        this.controller.applyResult(info);
                        BattleController.notifyResultFor(this.controller, info.outcome);
                    } else {
                        this.controller.applyResult(info);
                        BattleController.scheduleNextQuestion(this.controller);
                    }
                } else {
                    BattleController.getLastAnswer(this.controller);
                    BattleController.getCorrectIndex(this.controller);
                }
            } else {
                this.controller.getClass();
            }
        }
    }
}
