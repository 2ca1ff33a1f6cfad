/*
 * Handles clicks on the rank-list tab buttons: the clicked view is disabled, a click on
 * android.R.id.button1 re-enables firstTab, and one on android.R.id.button2 re-enables secondTab.
 */
package app.battle;

import android.view.View;

import live.brainbattle.RankListActivity;

public final class RankTabClickListener implements View.OnClickListener {
    public final RankListActivity rankActivity;
    public final View firstTab;
    public final View secondTab;

    @Override
    public final void onClick(View view) {
        RankListActivity activity = this.rankActivity;
        View firstTab = this.firstTab;
        View secondTab = this.secondTab;
        // Throws NullPointerException here when no activity was given.
        activity.getClass();
        view.setEnabled(false);
        if (view.getId() == android.R.id.button1) {
            firstTab.setEnabled(true);
        } else if (view.getId() == android.R.id.button2) {
            secondTab.setEnabled(true);
        }
    }

    public RankTabClickListener(RankListActivity rankActivity, View firstTab, View secondTab) {
        this.rankActivity = rankActivity;
        this.firstTab = firstTab;
        this.secondTab = secondTab;
    }
}
