/*
 * Sends the chat input text as a message when Enter or D-pad center is pressed.
 */
package com.velbetro.sayhi;

import android.view.KeyEvent;
import android.view.View;

import common.customview.MyEditText;

public final class ChatEnterKeyListener implements View.OnKeyListener {

	public final MyEditText inputField;

	public final ChatActivity chatActivity;

	@Override
	public final boolean onKey(View view, int keyCode, android.view.KeyEvent event) {
		ChatActivity activity = this.chatActivity;
		MyEditText inputField = this.inputField;
		boolean ret = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			// With an empty field the method returns false, so the key is not consumed and passes
			// on to default handling, as any other key does.
			if (inputField.getText().length() > 0) {
				String content = inputField.getText().toString();
				// The field is not cleared here.
				activity.sendMessage(content, true);
				ret = true;
			} else {
				ret = false;
			}
			break;
		default:
			ret = false;
		}
		return ret;
	}

	public ChatEnterKeyListener(ChatActivity cact, MyEditText inputField) {
		this.chatActivity = cact;
		this.inputField = inputField;
	}

}
