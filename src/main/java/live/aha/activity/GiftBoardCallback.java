package live.aha.activity;

import app.call.ui.CallController;

/** Call events listener registered when a report is started. */
final class GiftBoardCallback implements CallController.CallEvents {
    /**
     * The panel that submitReport registered this listener for.
     */
    final BattleCallPanel owner;

    GiftBoardCallback(BattleCallPanel battleCallPanel) {
        owner = battleCallPanel;
    }
}
