/*
 * Click listener that, for whichever view is clicked, calls the fragment's static sendFromInput
 * with the fragment held here.
 */
package app.buddy;

import com.velbetro.sayhi.BubbleChatActivity;

/**
 * BubbleChatFragment-specific: delegates send actions to the fragment.
 */
public final class BubbleClickListener implements android.view.View.OnClickListener {
    public final BubbleChatActivity.BubbleChatFragment activity;

    public BubbleClickListener(BubbleChatActivity.BubbleChatFragment activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(android.view.View v) {
        BubbleChatActivity.BubbleChatFragment.sendFromInput(this.activity);
    }
}
