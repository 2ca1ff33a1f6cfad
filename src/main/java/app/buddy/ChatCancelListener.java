/*
 * When the dialog it is attached to is cancelled, closes the held chat activity using the
 * navigator's transition.
 */
package app.buddy;

import android.content.DialogInterface;

import com.velbetro.sayhi.ChatActivity;

import app.billing.ActivityNavigator;

public final class ChatCancelListener implements DialogInterface.OnCancelListener {
    public final ChatActivity activity;

    public ChatCancelListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        ActivityNavigator.finishWithTransition(activity);
    }
}
