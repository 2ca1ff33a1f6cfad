/*
 * Runs one of two UI actions on the stored activity, chosen by kind: kind 0 shows BuddyStore's
 * progress display, and any other kind treats the activity as a SoloGameActivityApp and hides its
 * wait hint.
 */
package app.battle;

import android.app.Activity;

import live.brainbattle.R;
import live.brainbattle.SoloGameActivityApp;

import app.buddy.BuddyStore;

public final class ActivityRunnable implements Runnable {
    public final Activity target;
    public final int kind;

    public ActivityRunnable(Activity activity, int i) {
        this.kind = i;
        this.target = activity;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                BuddyStore.showProgress(this.target);
                return;
            default:
                int i = SoloGameActivityApp.defaultValue;
                SoloGameActivityApp soloGameActivityApp = (SoloGameActivityApp) this.target;
                soloGameActivityApp.getClass();
                try {
                    // GONE removes the hint from the layout; a failure while finding or hiding it
                    // is printed and swallowed.
                    soloGameActivityApp.findViewById(R.id.tv_wait_hint).setVisibility(8);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
        }
    }
}
