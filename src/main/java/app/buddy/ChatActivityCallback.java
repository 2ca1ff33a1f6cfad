package app.buddy;

import android.app.Activity;

import app.call.ui.ItemCallback;
import app.chat.Contact;

import com.velbetro.sayhi.ChatActivity;

public final class ChatActivityCallback
    implements ItemCallback
{

    public final ChatActivity activity;

    public ChatActivityCallback(ChatActivity dream)
    {
        super();
        activity = dream;
    }

    @Override
    public final void onItemSelected(int id, Contact data) {
        Activity activity = this.activity;
        // Only id 0 does anything, running ViewUpdateRunnable(1, ...) with the item on the UI thread.
        if (id == 0) {
            activity.runOnUiThread(new ViewUpdateRunnable(1, activity, data));
        }
    }
}
