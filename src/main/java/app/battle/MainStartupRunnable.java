/*
 * Asks AppRater to prompt for a rating, then refreshes the main activity's UI. An exception from
 * the prompt skips the refresh and is only printed.
 */
package app.battle;

import app.billing.AppRater;

import live.brainbattle.MainActivity;

public final class MainStartupRunnable implements Runnable {
    public final MainActivity activity;

    public MainStartupRunnable(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        MainActivity activity2 = this.activity;
        try {
            new AppRater(activity2).promptToRate();
            activity2.refreshUi();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
