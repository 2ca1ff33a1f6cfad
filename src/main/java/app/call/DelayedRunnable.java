package app.call;

import live.aha.activity.BattleCallPanel;

/**
 * kind 0 hides the panel's add-buddy button; any other kind scrolls its chat list to the end.
 */
public final class DelayedRunnable implements Runnable {
    public final int kind;
    public final BattleCallPanel panel;

    public DelayedRunnable(BattleCallPanel panel, int kind) {
        this.kind = kind;
        this.panel = panel;
    }

    @Override
    public final void run() {
        if (kind == 0) {
            BattleCallPanel.hideAddBuddy(panel);
        } else {
            BattleCallPanel.scrollChatToEnd(panel);
        }
    }
}
