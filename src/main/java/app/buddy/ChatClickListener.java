/*
 * A single click handler whose fields mean different things per index, so constructor arguments
 * must match the casts in onClick. Index 0 expects a ChatActivity as param1 and an AlertDialog as
 * kv: it opens the activity's chat, then dismisses the dialog. Any other index expects a
 * ChatFragment and a View, and passes them to dismissHintCallback.
 */
package app.buddy;

import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.velbetro.sayhi.ChatActivity;

import app.call.AvatarHelper;

public final class ChatClickListener implements View.OnClickListener {
	public final int index;
	public final Object param1;
	public final KeyEvent.Callback kv;
	public ChatClickListener(final int index, final KeyEvent.Callback kv, final Object param){
			this.index= index;
			param1 = param;
		 this.kv = kv;
	}
	@Override
	public final void onClick(View v) {
		switch (index) {
		case 0:
			ChatActivity activity = (ChatActivity)param1;
			AlertDialog dialog = (AlertDialog) kv;
			AvatarHelper.openChat(activity, activity.chat, 0); 
			dialog.dismiss();
			break;
		default:
			ChatActivity.ChatFragment.dismissHintCallback((ChatActivity.ChatFragment)param1,(View) kv);
		}

	}
}
