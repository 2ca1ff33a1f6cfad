package app.buddy;

import com.velbetro.sayhi.ChatActivity;

import app.call.ui.ItemCallback;
import app.chat.Contact;
import tasks.LoadTask;

public final class ChatResultCallback implements ItemCallback{

	public final ChatActivity activity;
	
	public ChatResultCallback(ChatActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemSelected(int index, Contact item) {
		// Only index 0 acts; it runs load task 7 with the contact on the UI thread.
		if (index == 0) {
			activity.runOnUiThread(new LoadTask(activity, 7, item));
		}
	}

}
