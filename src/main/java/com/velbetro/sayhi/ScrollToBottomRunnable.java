/*
 * Scrolls the receiver's chat list to its last message and must run on the UI thread, where
 * UiActionRunnable posts it.
 */
package com.velbetro.sayhi;

public final class ScrollToBottomRunnable implements Runnable {
    public final ChatActivity.MessageReceiver chatActivity;

    @Override
    public final void run() {
        ChatActivity chatActivity = this.chatActivity.chatActivity;
        // The last position is the count minus one; for example, 10 messages scroll to position 9.
        chatActivity.recyclerView.scrollToPosition(chatActivity.messageAdapter.getItemCount() - 1);
    }

    public ScrollToBottomRunnable(ChatActivity.MessageReceiver chatActivity) {
        this.chatActivity = chatActivity;
    }
}
