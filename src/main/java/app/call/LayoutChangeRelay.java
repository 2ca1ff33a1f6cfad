/*
 * Calls BattleCallPanel.scrollChatDelayed for its owner panel on every layout change of the view
 * it watches, ignoring the old and new bounds.
 */
package app.call;

import android.view.View;

import live.aha.activity.BattleCallPanel;

public final class LayoutChangeRelay implements View.OnLayoutChangeListener {
    public final BattleCallPanel owner;

    public LayoutChangeRelay(BattleCallPanel panel) {
        owner = panel;
    }

    @Override
    public void onLayoutChange(View v, int l, int t, int r, int b, int oldL, int oldT, int oldR, int oldB) {
        BattleCallPanel.scrollChatDelayed(owner);
    }
}
