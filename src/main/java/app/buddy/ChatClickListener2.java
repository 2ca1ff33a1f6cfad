/*
 * Forwards a click to ChatActivity.ChatFragment.openNotificationSettings, passing the view
 * captured at construction rather than the clicked view v.
 */
package app.buddy;

import android.view.View;

import com.velbetro.sayhi.ChatActivity;

public final class ChatClickListener2 implements View.OnClickListener {


    public final View view;
    public final ChatActivity.ChatFragment holder;

    public ChatClickListener2(ChatActivity.ChatFragment holder, View view) {
        this.holder = holder;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        ChatActivity.ChatFragment.openNotificationSettings(holder, view);
    }


}
