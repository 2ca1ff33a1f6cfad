/*
 * Sends the typed text of an official chat when the user presses Enter or the centre key.
 */
package com.velbetro.sayhi;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

final class EnterKeyListener implements View.OnKeyListener {
    final ChatOfficialActivity activity;
    final EditText input;

    @Override
    public final boolean onKey(View view, int i, KeyEvent keyEvent) {
        // 23 and 66 are Android's DPAD_CENTER and ENTER key codes; an empty field leaves the key
        // unhandled so nothing is sent.
        if ((i != 23 && i != 66) || input.getText().length() <= 0) {
            return false;
        }
        ChatOfficialActivity.sendTextFrom(this.activity, input.getText().toString());
        return true;
    }

    EnterKeyListener(ChatOfficialActivity chatOfficialActivity, EditText editText) {
        activity = chatOfficialActivity;
        input = editText;
    }
}
