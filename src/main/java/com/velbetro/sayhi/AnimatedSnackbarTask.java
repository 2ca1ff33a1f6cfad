/*
 * Plays a named animation from BuddyStore inside the owner fragment's anim_container view, then
 * closes the input helper's panel if it is open. Any exception, including the one from a fragment
 * that has no view, is printed and swallowed.
 */
package com.velbetro.sayhi;

import android.app.Activity;
import android.view.ViewGroup;

import live.brainbattle.R;

import app.buddy.BuddyStore;

public final class AnimatedSnackbarTask implements Runnable {
    public final Activity activity;
    public final String message;
    public final BubbleChatActivity.BubbleChatFragment owner;

    public final void run() {
        BubbleChatActivity.BubbleChatFragment chatFragment = this.owner;
        Activity fragmentActivity = this.activity;
        String animationGroup = this.message;
        try {
            BuddyStore.loadPluginAnim(fragmentActivity, (ViewGroup) chatFragment.getView().findViewById(R.id.anim_container), animationGroup);
            // The panel is checked only after the animation has loaded, so a failing load leaves
            // the panel as it was.
            if (BubbleChatActivity.BubbleChatFragment.getInputHelperOf(chatFragment).isPanelVisible()) {
                BubbleChatActivity.BubbleChatFragment.getInputHelperOf(chatFragment).hidePanel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public AnimatedSnackbarTask(BubbleChatActivity.BubbleChatFragment owner, Activity activity, String message) {
        this.owner = owner;
        this.activity = activity;
        this.message = message;
    }
}
