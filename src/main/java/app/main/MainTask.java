package app.main;

import live.brainbattle.MainActivity;

import sync.RefreshTask;

/**
 * Runs after a rewarded video on the main screen: the hearts are loaded again from the server,
 * which credited the reward, and the main screen redraws them.
 */
public final class MainTask {
    public final MainActivity activity;

    public MainTask(final MainActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        new RefreshTask(activity).refresh();
    }
}
