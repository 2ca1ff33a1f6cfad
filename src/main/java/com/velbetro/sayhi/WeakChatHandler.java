/*
 * A Handler on the given Looper that holds its ChatService only through a WeakReference, so queued
 * delayed messages do not keep the service reachable. Message 1 queues a BackgroundTask(0) network
 * check on ChatService.executor. Other codes, and any message that arrives after the service is
 * collected, are ignored.
 */
package com.velbetro.sayhi;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

final class WeakChatHandler extends Handler {
    public static final int DEFAULT_CODE = 0;
    private final WeakReference<ChatService> chatRef;

    public WeakChatHandler(final ChatService chatService, final Looper looper) {
        super(looper);
        this.chatRef = new WeakReference<>(chatService);
    }

    @Override
    public final void handleMessage(final Message message) {
        final ChatService chatService = chatRef.get();
        if (chatService == null) {
            return;
        }

        if(message.what == 1){
            ChatService.executor.execute(new BackgroundTask(0, chatService));
        }

    }
}
