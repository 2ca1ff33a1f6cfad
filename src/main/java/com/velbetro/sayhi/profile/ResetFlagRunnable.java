/*
 * When run, sets the loading flag on the given LoadTask's activity back to false.
 */
package com.velbetro.sayhi.profile;

public final class ResetFlagRunnable implements Runnable {
    public final ReceivedGiftsActivity.LoadTask owner;

    public ResetFlagRunnable(ReceivedGiftsActivity.LoadTask owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.activity.loading = false;
    }

}
