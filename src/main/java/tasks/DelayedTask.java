package tasks;

import android.view.View;

import com.velbetro.sayhi.ChatActivity;

/**
 * Work posted to a view to run later. Kind 4 hides the chat screen's notification hint.
 */
public final class DelayedTask implements Runnable {
    public final Object owner;
    public final int kind;
    public final Object data;

    public DelayedTask(final Object owner, final int kind, final Object data) {
        this.owner = owner;
        this.kind = kind;
        this.data = data;
    }

    @Override
    public void run() {
        if (kind == 4) {
            ChatActivity.ChatFragment.dismissHint((ChatActivity.ChatFragment) owner, (View) data);
        }
    }
}
