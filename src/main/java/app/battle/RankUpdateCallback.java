/*
 * Refreshes one rank-list row when a request reports code 0, running
 * RankListActivity.updateRankItem for the stored container and list position on the UI thread
 * whatever thread reports; other codes and the data argument are ignored.
 */
package app.battle;

import android.view.ViewGroup;

import app.call.ui.UpdateListener;

import live.brainbattle.RankListActivity;

public final class RankUpdateCallback implements UpdateListener {
    public final RankListActivity activity;
    public final ViewGroup container;
    public final int listPosition;

    public RankUpdateCallback(RankListActivity activity, ViewGroup container, int listPosition) {
        this.activity = activity;
        this.container = container;
        this.listPosition = listPosition;
    }

    @Override
    public final void onUpdate(int code, Object data) {
        RankListActivity activity = this.activity;
        ViewGroup container = this.container;
        int listPosition = this.listPosition;
        activity.getClass();
        if (code == 0) {
            activity.runOnUiThread(() -> RankListActivity.updateRankItem(activity, container, listPosition));
        }
    }
}
