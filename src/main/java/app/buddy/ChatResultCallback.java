package app.buddy;

import com.velbetro.sayhi.ChatActivity;

import app.call.ui.ItemCallback;
import app.chat.Contact;

public final class ChatResultCallback implements ItemCallback{

	public final ChatActivity activity;
	
	public ChatResultCallback(ChatActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemSelected(int index, Contact item) {
		// Only index 0 acts; it refreshes the chat with the contact on the UI thread.
		if (index == 0) {
			activity.runOnUiThread(new ViewUpdateRunnable(1, activity, item));
		}
	}

}
