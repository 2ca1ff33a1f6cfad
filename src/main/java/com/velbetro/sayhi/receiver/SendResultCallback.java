/*
 * Handles the send result for a reply sent from BootReceiver. It first cancels the peer's
 * notification. On failure it posts a new message notification saying the send failed, and in all
 * cases it then marks the message seen.
 */
package com.velbetro.sayhi.receiver;

import android.content.Context;
import android.os.RemoteException;

import com.velbetro.sayhi.ITaskCallback;

import app.chat.Contact;

import live.brainbattle.R;

import app.buddy.BuddyStore;
import app.buddy.NotificationHelper;

final class SendResultCallback extends ITaskCallback.Stub {
    final Context context;
    final String peerId;
    final Contact message;

    @Override
    public final void onTaskResult(int resultCode, String reason) throws RemoteException {
        try {
            NotificationHelper.cancelNotification(context, peerId);
            // Code 19235 uses the network-unavailable text and every other non-zero code the
            // send-failed text. Code 0 leaves the notification cancelled.
            if (resultCode != 0) {
                if (resultCode == 19235) {
                    NotificationHelper.showMessageNotification(context, message, context.getString(R.string.error_network_not_available), 0L);
                } else {
                    NotificationHelper.showMessageNotification(context, message, context.getString(R.string.msg_status_send_failed), 0L);
                }
            }

            BuddyStore.markSeenByTitle(context.getContentResolver(), message.hashCode());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    SendResultCallback(Context context, String packetId, Contact message) {
        this.context = context;
        this.peerId = packetId;
        this.message = message;
    }
}
