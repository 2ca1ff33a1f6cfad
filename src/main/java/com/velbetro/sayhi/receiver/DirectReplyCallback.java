/*
 * Receives the send result for a direct reply. On the UI thread it shows a toast for any failure,
 * marks the message seen in BuddyStore, cancels the peer's notification and finishes
 * DirectReplyActivity.
 */
package com.velbetro.sayhi.receiver;

import android.os.RemoteException;

import com.velbetro.sayhi.ITaskCallback;

import app.chat.Contact;

import live.brainbattle.R;

import app.buddy.BuddyStore;
import app.buddy.NotificationHelper;
import app.billing.AppUtil;

final class DirectReplyCallback extends ITaskCallback.Stub {
    final DirectReplyActivity activity;
    final Contact message;
    final String peerId;

    @Override
    public final void onTaskResult(final  int resultCode, String reason) throws RemoteException {
        // Toasts and finish are posted to the UI thread because the stub may be called on a binder
        // thread.
        activity.runOnUiThread(
                new Runnable(){
                    @Override
                    public final void run() {
                        try {
                            DirectReplyActivity a = activity;
                            // Result 0 shows nothing. 19235 gets the network-unavailable toast and
                            // any other non-zero code the send-failed toast. The cleanup below
                            // runs either way.
                            if (resultCode != 0) {
                                if (resultCode == 19235) {
                                    AppUtil.showLongToast(activity, R.string.error_network_not_available);
                                } else {

                                    AppUtil.showLongToast(activity, R.string.msg_status_send_failed);
                                }
                            }
                            BuddyStore.markSeenByTitle(activity.getContentResolver(), message.hashCode());
                            NotificationHelper.cancelNotification(a, peerId);
                            activity.finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        );

        // The notification is also cancelled at once on the calling thread, before the posted
        // runnable runs.
        NotificationHelper.cancelNotification(activity, peerId);
    }

    DirectReplyCallback(DirectReplyActivity activity, Contact message, String packetId) {
        this.activity = activity;
        this.message = message;
        this.peerId = packetId;
    }
}
