/*
 * Fires 3 s after a round closes to show the next question, or to flag it to show on arrival.
 */
package app.battle;

final class ResumeTask implements Runnable {
    final BattleController controller;

    ResumeTask(BattleController controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        BattleController.showPendingQuestion(this.controller);
    }
}
