/*
 * Final step of the wrong-answer reveal, posted by BattleQuestionController.applyResult 200 ms
 * after the pulse starts: it gives the correct button the right-answer background and the result
 * text colour.
 */
package app.battle;

import android.widget.Button;

import live.brainbattle.R;

final class HighlightRightAnswer implements Runnable {
    final BattleQuestionController controller;
    final Button button;

    HighlightRightAnswer(BattleQuestionController controller, Button button) {
        this.controller = controller;
        this.button = button;
    }

    @Override
    public final void run() {
        button.setBackgroundResource(R.drawable.bkg_battle_answer_right);
        button.setTextColor(controller.activity.getResources().getColor(R.color.tv_battle_answer_result));
    }
}
