/*
 * A pending task that posts UiActionRunnable with action code 3 for the given ChatActivity onto
 * its UI thread, so run itself may be called from any thread.
 */
package app.buddy;

import com.velbetro.sayhi.ChatActivity;
import com.velbetro.sayhi.UiActionRunnable;

import app.call.ui.PendingTask;

public final class ChatRefreshTask implements PendingTask{

	public final ChatActivity activity;
	
	public ChatRefreshTask(ChatActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.runOnUiThread(new UiActionRunnable(3, activity));
	}
}
