/*
 * Records incoming chat events (text, gift, picture, delivered and system messages) in the buddy
 * store and raises notifications and broadcasts for them. Each notify method inserts a record
 * keyed by its transaction id or time. Only when the insert reports a new record does it call
 * sendNotification, which shows a notification at once, after 500 ms, or not at all, depending on
 * whether that contact's chat is the current one. Delayed notifications are parked in the pending
 * fields and replayed by WeakEventHandler; a newer delay overwrites them. All error broadcasts
 * share one action, with code and text extras.
 */
package app.buddy;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.preference.PreferenceManager;

import com.velbetro.sayhi.ChatService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import live.brainbattle.R;
import live.brainbattle.TrackingInstant;

import app.chat.Contact;
import app.log.Logger;

public final class ChatEventNotifier {
    private final Context context;
    private final ContentResolver resolver;
    /**
     * Holds this notifier weakly, so a queued delayed message does not keep it alive; messages run
     * on the looper of the thread that built the notifier.
     */
    private final Handler handler = new WeakEventHandler(this);
    /**
     * The pending fields hold the one delayed notification: dispatchOrDelay writes them, and they
     * are read back when message 999 fires; they stay set after replay.
     */
    private Contact pendingMessage;
    private String pendingText;
    private long pendingTime;

    public ChatEventNotifier(final Context context) {
        new ArrayList<>();
        this.context = context;
        this.resolver = context.getContentResolver();
    }

    /**
     * Static accessors that let the nested handler read the pending fields.
     */
    static long getPendingTime(ChatEventNotifier notifier) {
        return notifier.pendingTime;
    }

    static Contact getPendingMessage(ChatEventNotifier notifier) {
        return notifier.pendingMessage;
    }

    static String getPendingText(ChatEventNotifier notifier) {
        return notifier.pendingText;
    }

    /**
     * Replays a parked notification with zero delay, so dispatchOrDelay shows it at once after
     * checking the notify settings again.
     */
    static void resendPending(ChatEventNotifier notifier, Contact contact, String text, long time) {
        notifier.dispatchOrDelay(contact, text, 0, time);
    }

    public void broadcastUpdate(final Contact contact) {
        final Intent intent = new Intent("bdy.up10");
        // The contact is cast to Parcelable, so Contact must implement it or this throws
        // ClassCastException.
        intent.putExtra("live.10.dt", (Parcelable) contact);
        context.sendBroadcast(intent);
    }

    public void broadcastError(final int resId) {
        final Intent intent = new Intent("live.10.emsg");
        // Sends -1 as the code, the same value broadcastErrorMessage sends, with the text taken
        // from the resource id.
        intent.putExtra("live.10.dt", -1);
        intent.putExtra("live.10.dt2", context.getString(resId));
        context.sendBroadcast(intent);
    }

    public void broadcastErrorCode(final int code, final String message) {
        // Codes 44 and 888 are swallowed: no broadcast is sent for them.
        if (code == 44 || code == 888) {
            return;
        }
        final Intent i = new Intent("live.10.emsg");
        i.putExtra("live.10.dt", code);
        i.putExtra("live.10.dt2", message);
        context.sendBroadcast(i);
    }

    public void broadcastErrorMessage(final String msg) {
        final Intent intent = new Intent("live.10.emsg");
        intent.putExtra("live.10.dt", -1);
        intent.putExtra("live.10.dt2", msg);
        context.sendBroadcast(intent);
    }

    public void notifyGift(Contact contact, String giftId, int quantity, int coin, long txid) {
        final String userId = contact.hiNo;
        final boolean shouldNotifyProp = BuddyStore.insertRecordIfAbsent(txid, resolver, userId, "g://" + quantity + giftId + "~" + coin, (short) 0);
        if (shouldNotifyProp) sendNotification(0, contact, context.getString(R.string.you_receive_gift, contact.getName()));
    }

    public void notifyMessage(long txid, Contact contact, String message) {
        // Any failure in the store or notification path is logged and swallowed, so callers never
        // see an exception from here.
        try {
            String userId = contact.hiNo;
            BuddyStore.refreshBuddy(resolver, contact);
            final boolean shouldNotifyProp = BuddyStore.insertRecordIfAbsent(txid, resolver, userId, message, (short) 0);
            if (shouldNotifyProp) sendNotification(txid, contact, message);
        } catch (Exception e) {
            Logger.error("EvtListener", e);
        }
    }

    private void sendNotification(long txid, final Contact contact, final String message) {
        boolean shouldNotify;// whether this contact's chat is the current one
        String userId = contact.hiNo;
        // A chat counts as current only when ChatService.currentContact is set and its hiNo equals
        // this contact's.
        shouldNotify = (ChatService.currentContact != null && ChatService.currentContact.hiNo.equals(userId));
        if (shouldNotify) {
            TrackingInstant.isActive();
            // For the open chat, nothing is shown while TrackingInstant reports active; otherwise
            // the notification waits 500 ms, during which cancelPending can still drop it.
            final boolean shouldNotifyProp = (TrackingInstant.isActive());
            if (shouldNotifyProp) {
                // nothing to do
            } else {
                dispatchOrDelay(contact, message, 500, txid);
            }
        } else {
            // Replaces any queued 651 message with a new one due in 100 ms, then shows the
            // notification at once.
            this.handler.removeMessages(651);
            this.handler.sendEmptyMessageDelayed(651, 100);
            dispatchOrDelay(contact, message, 0, txid);
        }


        // Whichever branch ran, every call ends with a new-message broadcast that carries the
        // contact's hiNo and is limited to a fixed package.
        final Intent newMessageIntent = new Intent("live.10.nmsg");
        newMessageIntent.putExtra("live.10.dt2", contact.hiNo);
        newMessageIntent.setPackage("live.brainbattle");
        context.sendBroadcast(newMessageIntent);
    }

    /**
     * Shows a notification only if both the global notify preference and the per-contact AppPrefs
     * flag are on. A delay of 0 shows it now; any other delay parks the data and posts message 999
     * after delayMs.
     */
    private void dispatchOrDelay(Contact contact, String message, final int delayMs, long txid) {
        boolean recvNotify = false;
        try {
            // "pre_notify" (the settings switch) defaults to true. A failed read leaves them off.
            recvNotify = PreferenceManager.getDefaultSharedPreferences(this.context).getBoolean("pre_notify", true);
        } catch (Exception ignore) {
            // ignored
        }
        if (recvNotify) {// is notify allowed
            if (AppPrefs.isEnabled(this.context, contact.hiNo)) {
                if (delayMs == 0) {
                    NotificationHelper.showMessageNotification(this.context, contact, message, txid);
                } else {
                    this.pendingMessage = contact;
                    this.pendingText = message;
                    this.pendingTime = txid;
                    this.handler.sendEmptyMessageDelayed(999, delayMs);
                }
            }
        }
    }

    public void recordMessage(String id, long time, String message) {
        // Stored with type 2, while the other record inserts here pass 0. No notification is
        // raised, only the new-message broadcast.
        BuddyStore.insertRecordIfAbsent(time, resolver, id, message, (short) 2);
        final Intent newMessageIntent = new Intent("live.10.nmsg");
        newMessageIntent.putExtra("live.10.dt2", id);
        newMessageIntent.setPackage("live.brainbattle");
        context.sendBroadcast(newMessageIntent);
    }

    public void notifyPicture(long txid, Contact contact, String link) {
        final String id = contact.hiNo;
        BuddyStore.refreshBuddy(resolver, contact);
        final boolean shouldNotifyProp = BuddyStore.insertRecordIfAbsent(txid, resolver, id, "p://" + link, (short) 0);
        if (shouldNotifyProp) {
            sendNotification(0, contact, context.getString(R.string.status_pic_arrived));
        }
    }

    public void notifyDelivery(Contact contact, String message, long tm, String msid) {
        try {
            String id = contact.hiNo;
            BuddyStore.refreshBuddy(resolver, contact);
            // Duplicates are detected by tm and msid through insertRecordWithTm, and tm is also
            // passed on as the notification's txid.
            final boolean shouldNotifyProp = BuddyStore.insertRecordWithTm(resolver, id, message, tm, msid);
            if (shouldNotifyProp) {
                sendNotification(tm, contact, message);
            }
        } catch (Exception e) {
            Logger.error("EvtListener", e);
        }
    }

    public void onSystemMessage(long txid, Contact contact, String message) {
        final String id = contact.hiNo;
        BuddyStore.refreshBuddy(resolver, contact);
        final String msg = "s://" + message;
        final boolean shouldNotifyProp = BuddyStore.insertRecordIfAbsent(txid, resolver, id, msg, (short) 0);
        if (shouldNotifyProp) sendNotification(0, contact, msg);
    }

    /**
     * Drops any parked notification not yet shown; 651 messages and the pending fields are left as
     * they are.
     */
    public void cancelPending() {
        this.handler.removeMessages(999);
    }

    static final class WeakEventHandler extends Handler {
        private final WeakReference<ChatEventNotifier> owner;

        public WeakEventHandler(ChatEventNotifier notifier) {
            this.owner = new WeakReference<>(notifier);
        }

        @Override
        public void handleMessage(final Message msg) {
            final ChatEventNotifier notifier = this.owner.get();

            // Acts only on message 999, and only while the notifier is still reachable and a
            // pending contact exists.
            if (notifier != null && msg.what == 999 && ChatEventNotifier.getPendingMessage(notifier) != null) {
                ChatEventNotifier.resendPending(
                        notifier,
                        ChatEventNotifier.getPendingMessage(notifier),
                        ChatEventNotifier.getPendingText(notifier),
                        ChatEventNotifier.getPendingTime(notifier)
                );
            }
        }
    }
}
