/*
 * Click handler on the buddy-selection screen that passes its activity to BuddyStore.shareApp; the
 * clicked view itself is not read.
 */
package app.battle;

import android.view.View;

import app.buddy.BuddyStore;

import live.brainbattle.SelectBuddyActivity;

public final class SelectBuddyClickListener implements View.OnClickListener {
    public final SelectBuddyActivity activity;

    public SelectBuddyClickListener(SelectBuddyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        SelectBuddyActivity activity = this.activity;
        activity.getClass();
        BuddyStore.shareApp(activity);
    }
}
