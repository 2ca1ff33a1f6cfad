/*
 * Plays the simulated opponent's answer for one round, posted by BattleController.startQuestion to
 * run after the absolute value of that round's delay. A positive delay is a correct answer scored
 * as if given after delay ms, and a negative one is a wrong answer worth nothing. Once the correct
 * index is known, it picks the opponent's choice and, if the player has answered, closes the
 * round. It checks no round index and relies on the handler being cleared when a round ends.
 */
package app.battle;

import app.chat.AnswerInfo;
import app.chat.QuizQuestion;

final class OpponentAnswerTask implements Runnable {
    final BattleController controller;
    final int delay;
    final QuizQuestion question;

    OpponentAnswerTask(int delay, QuizQuestion question, BattleController controller) {
        this.controller = controller;
        this.delay = delay;
        this.question = question;
    }

    @Override
    public final void run() {
        if (this.delay > 0) {
            BattleController.setOpponentAccuracy(this.controller, 100);
        } else {
            BattleController.setOpponentAccuracy(this.controller, 50);
        }
        BattleController battle = this.controller;
        int oppScore = BattleController.getOpponentScore(battle);
        // E.g. a delay of 6200 rounds to 6 s and adds 140, or 280 in round 5.
        BattleController.setOpponentScore(battle, oppScore + (this.delay > 0 ? BattleController.calcPointsFor(battle, this.delay) : 0));
        BattleController.getQuestionIndex(battle);
        battle.getClass();
        // Before the correct index is known, only the accuracy and the score are kept, and
        // ResultTask then picks the opponent's choice.
        if (BattleController.getCorrectIndex(battle) != -1) {
            AnswerInfo info = new AnswerInfo(this.question.questionId);
            info.myScore = BattleController.getMyScore(battle);
            info.opponentScore = BattleController.getOpponentScore(this.controller);
            BattleController battle3 = this.controller;
            int choice;
            if (this.delay > 0) {
                choice = BattleController.getCorrectIndex(battle3);
            } else {
                int correct = BattleController.getCorrectIndex(battle3);
                int length = this.question.getShuffledChoices().length;
                // A wrong choice is drawn from 0 to length - 1 and moved one step past the correct
                // index if it lands on it; with 4 choices and correct 3, a draw of 3 becomes 0.
                choice = (int) Math.round(Math.random() * (length - 1));
                if (correct == choice) {
                    choice++;
                    choice %= length;
                }
            }
            BattleController.setOpponentChoice(battle3, choice);
            if (BattleController.getLastAnswer(this.controller) != -1) {
                info.myAnswer = BattleController.getLastAnswer(this.controller);
                info.correctAnswer = BattleController.getCorrectIndex(this.controller);
                info.opponentAnswer = BattleController.getOpponentChoice(this.controller);
                if (info.finished = BattleController.isStreakBonus(this.controller)) {
                    info.outcome = BattleController.scoreState(this.controller);
                    this.controller.applyResult(info);
                    BattleController.notifyResultFor(this.controller, info.outcome);
                } else {
                    this.controller.applyResult(info);
                    BattleController.scheduleNextQuestion(this.controller);
                }
            } else {
                // The player has not answered yet, so only the scores are shown; submitAnswer or
                // TimeoutTask closes the round.
                this.controller.applyResult(info);
            }
        }
    }
}
