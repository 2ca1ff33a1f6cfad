/*
 * Runnable with two modes. Mode 0 sets the TextView's background to the zwink drawable, loaded
 * through the activity passed as payload. Any other mode refreshes the chat info of the
 * ChatActivity held as view, using the Contact payload. Both modes touch views, so it must run on
 * the UI thread.
 */
package app.buddy;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.TextView;

import com.velbetro.sayhi.ChatActivity;

import live.brainbattle.R;

import app.chat.Contact;

public final class ViewUpdateRunnable implements Runnable {

    public final int mode;
    public final KeyEvent.Callback view;
    public final Object payload;

    public ViewUpdateRunnable(final int mode, final KeyEvent.Callback view, final Object payload) {
        this.mode = mode;
        this.view = view;
        this.payload = payload;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0 -> ((TextView) view).setBackground(((Activity) this.payload).getDrawable(R.drawable.zwink));
            default ->
                    ChatActivity.refreshChatInfo((ChatActivity) view, (Contact) payload);


        }
    }
}
