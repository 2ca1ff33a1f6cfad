/*
 * Passes only the action id to BattleCallPanel.onEditorAction and returns true, so every editor
 * action is reported as handled.
 */
package app.call;

import android.view.KeyEvent;
import android.widget.TextView;

import live.aha.activity.BattleCallPanel;

public final class EditorActionRelay implements TextView.OnEditorActionListener {
    public final BattleCallPanel owner;

    public EditorActionRelay(BattleCallPanel panel) {
        owner = panel;
    }

    @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        BattleCallPanel.onEditorAction(owner, actionId);
        return true;
    }
}
