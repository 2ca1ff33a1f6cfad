/*
 * Receives push data messages and turns them into stored chat records and notifications.
 * onMessageReceived checks the payload, the login state and any pending connection error. It then
 * works out the sender contact from the event JSON, from the local buddy store or from payload
 * fields, and dispatches on the message type: event handling, an image download on a background
 * thread, or record insertion. New records lead to showNotification, which honours a popup
 * preference and a per-contact setting, may delay itself through a Timer, and always refreshes the
 * launcher badge and sends a broadcast. A new token is registered and the login is reported again.
 */
package live.brainbattle;

import androidx.collection.ArrayMap;

import me.leolin.shortcutbadger.ShortcutBadgeException;
import me.leolin.shortcutbadger.ShortcutBadger;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.velbetro.sayhi.ChatService;
import com.velbetro.sayhi.EventHandler;
import com.velbetro.sayhi.IMWrapper;

import app.buddy.AppPrefs;
import app.buddy.BuddyStore;
import app.buddy.CdnConfig;
import app.buddy.MessageProtocol;
import app.buddy.NotificationHelper;
import app.chat.Contact;
import app.chat.Event;
import app.request.BinaryFetcher;
import app.request.ConnectionChecker;
import app.util.Logger;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AHAFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Static, so it is shared by every service instance in the process; once it reaches 10, a
     * pending connection error is no longer cleared or retried.
     */
    private static int retryCount = 0;

    /**
     * Downloads an image message, records it, and schedules a notification 700 ms later when the
     * insert reports a new record. It first tries the named download with a small icon name; if
     * that returns false or throws, it falls back to downloadToDir followed by saveSmallPicture.
     * The record is inserted only after a download succeeds, so a failed fetch leaves neither a
     * record nor a notification. onMessageReceived calls it on a new thread.
     */
    public static void saveImageMessage(final AHAFirebaseMessagingService context, String msgId, ContentResolver resolver,final String receiver,final  long timeInSecond, Contact msgFrom) {

        // String concatenation turns a null id into the text "null" instead of throwing.
        final String msgIdStr = "" + msgId;
        boolean inComing = false;
        try {
            if (BinaryFetcher.downloadToDirNamed(
                    CdnConfig.fallbackBaseUrl,
                    msgId + "", MessageProtocol.makeSmallIconName(msgId))) {
                inComing = BuddyStore.insertRecordIfAbsent(
                        timeInSecond, resolver, receiver,
                        msgIdStr, (short) 0);
            } else {
                if (BinaryFetcher.downloadToDir(
                        CdnConfig.fallbackBaseUrl, msgId)) {
                    MessageProtocol.saveSmallPicture(msgId);
                    inComing = BuddyStore.insertRecordIfAbsent(
                            timeInSecond, resolver,
                            receiver, msgIdStr, (short) 0);
                } else {
                    Log.e("AHAFirebaseMsgService", "ERROR in saveBytesResult");
                }
            }
        } catch (Exception e) {
            Logger.logError("AHAFirebaseMsgService", "ERROR recv EVENT_NEW_PIC", e);
            if (BinaryFetcher.downloadToDir(
                    CdnConfig.fallbackBaseUrl, msgId)) {
                MessageProtocol.saveSmallPicture(msgId);
                inComing = BuddyStore.insertRecordIfAbsent(
                        timeInSecond, resolver,
                        receiver, msgIdStr, (short) 0);
            } else {
                Log.e("AHAFirebaseMsgService", "ERROR in saveBytesResult");
            }
        }

        // A failed download or a false result from insertRecordIfAbsent skips the notification.
        if (inComing) {
            // create notification for PIC
            context.showNotification(msgFrom, msgIdStr, 700, timeInSecond);
        }
    }


    /**
     * Shows a message notification for the contact when the popup preference and the contact's
     * setting allow it: at once for delay 0, otherwise through a Timer that re-enters with delay
     * 0. Whatever those settings say, it then sets the launcher badge to the unread count and
     * sends a broadcast carrying the contact's hiNo.
     */
    private void showNotification(final Contact contact, final String uid,final  int delay, final long timeSeconds) {
        {
            boolean enablePopup = false;
            try {
                final SharedPreferences prefs =
                        PreferenceManager.getDefaultSharedPreferences(this);
                // The preference defaults to true, but a failure while reading it leaves
                // enablePopup false, so an error suppresses the popup.
                enablePopup = prefs.getBoolean("", true);
            } catch (Exception ignore) {

            }
            if (enablePopup) {
                if (AppPrefs.isEnabled(this, contact.hiNo)) {
                    if (delay == 0) {
                        NotificationHelper.showMessageNotification(
                                this, contact, uid,timeSeconds
                        );
                    } else {
                        // The timer calls showNotificationDelayed, which runs this method again
                        // with delay 0; that run checks the settings again and repeats the badge
                        // update and broadcast.
                        final Timer timer = new Timer();
                        timer.schedule(new TimerTask() {

                            @Override
                            public final void run() {
                                showNotificationDelayed(
                                        AHAFirebaseMessagingService.this, contact, uid, timeSeconds
                                );
                            }

                        }, delay);
                        // Every delayed notification is stored under the same key, 999.
                        BuddyStore.timers.put(999, timer);
                    }
                }
            }
        }

        try {
            int total = BuddyStore.countUnread(getContentResolver());
            // The badge is capped at 99: for example, 150 unread records show as 99.
            if (total > 99) {
                total = 99;
            }
            Context context = getApplicationContext();
            try {
                // ShortcutBadger throws when the launcher cannot show badges; that case is logged
                // only when debug logging is on for its tag.
                ShortcutBadger.applyCountOrThrow(context, total);
            } catch (ShortcutBadgeException e) {
                if (Log.isLoggable("ShortcutBadger", Log.DEBUG)) {
                    Log.d("ShortcutBadger", "Unable to execute badge", e);
                }
            }
        } catch (Exception ignore) {

        }
        Intent it = new Intent("");
        it.putExtra("live.10.dt2", contact.hiNo);
        // setPackage limits delivery of the broadcast to receivers in this app's package.
        it.setPackage("live.brainbattle");
        sendBroadcast(it);

    }


    /**
     * Handles one data message. It returns early on an empty payload, a missing type or a missing
     * own hiNo, then resolves the sender contact and dispatches on the type.
     */
    @Override
    public final void onMessageReceived(final RemoteMessage remoteMessage) {
        final Map<String, String> map = remoteMessage.getData();
        map.toString();
        // The payload map is cast to ArrayMap; a different Map implementation would throw
        // ClassCastException here.
        final ArrayMap data = (ArrayMap) map;
        if (data.isEmpty()) {
            return;
        }
        final String msgType = (String) data.getOrDefault("", null);
        if (msgType == null) {
            return;
        }
        // While a connection error is pending, it is cleared and the login is reported again, at
        // most 10 times per process; a message whose type matches the checked value is then
        // dropped.
        if (ConnectionChecker.pendingError != null) {
            if (retryCount < 10) {
                retryCount++;
                ConnectionChecker.pendingError = null;
                if (IMWrapper.instance != null) {
                    Tracking.reportLogin(this, ChatService.getInstance(this));
                }
            }
            if (msgType.equals("")) {
                return;
            }

        }
        final String myHiNo = AppPrefs.getHiNo(this);
        // Without a stored hiNo, nothing is stored or shown.
        if (myHiNo == null || myHiNo.length() == 0) {
        	return;
        }
        // Loads the notification settings once, before any branch below can show a notification.
        if (! NotificationHelper.isReady()) {
    		NotificationHelper.loadSettings(this);
    	}
        
        String msgId = (String) data.getOrDefault("",null);
        final String target = (String) data.getOrDefault(!data.containsKey("") ? "" : "", null);
        long timeInSecond = 0;
        // Without a time field, the current clock time in milliseconds is used instead.
        if (data.containsKey("")) {
            timeInSecond = Long.valueOf((String) data.getOrDefault("", null));
        } else {
            timeInSecond = System.currentTimeMillis();
        }
        // The event is built from the raw map and serves both as the source of the sender JSON and
        // as the input to EventHandler.
        final Event ev = Event.fromMap(map);
        final ContentResolver resolver = getContentResolver();
        Contact msgFrom = null;
        // The sender comes from one of three sources: a contact embedded in the event JSON, which
        // is cached and stored; an existing local buddy, updated with any image or detail; or, if
        // both give null, a new Contact built from payload fields.
        if (data.containsKey("")) {
            try {
                msgFrom = Contact.fromJson(
                        new JSONObject(
                                ev.getJson().getString(""))
                );
                ChatService.userCache.put(msgFrom.hiNo, msgFrom);
                BuddyStore.refreshBuddy(resolver, msgFrom);
            } catch (Exception e) {
                e.printStackTrace();
                // A parse failure leaves msgFrom null, so the fallback below can still build a
                // contact from the target.
                msgFrom = null;
            }
        } else {
            msgFrom = BuddyStore.loadBuddy(getContentResolver(), target);
            if (msgFrom != null) {
                boolean updateBuddy = false;
                boolean updatePic = false;
                if (data.containsKey("img")) {
                    String url_ = (String) data.getOrDefault("img", null);
                    updatePic = msgFrom.setImage(url_);
                }
                if (data.containsKey("")) {
                    String detail = (String) data.getOrDefault("", null);
                    updateBuddy = msgFrom.updateDetail(detail);
                }
                // The buddy is written back only when setImage or updateDetail reported a change.
                if (updateBuddy || updatePic) {
                    BuddyStore.refreshBuddy(resolver, msgFrom);
                }

            }
        }
        if (msgFrom == null) {
            // A new contact can be built only when a target is known; otherwise msgFrom stays
            // null.
            if (target != null) {
                int code = 0;
                if (data.containsKey("")) {
                    code = Integer.valueOf((String) data.getOrDefault("", null));
                }
                String label = "";
                if (data.containsKey("")) {
                    label = (String) data.getOrDefault("", null);
                }
                msgFrom = new Contact(code, target, label);
                if (data.containsKey("img")) {
                    String url = (String) data.getOrDefault("img", null);
                    msgFrom.setImage(url);
                }
                if (data.containsKey("")) {
                    String extra = (String) data.getOrDefault("", null);
                    msgFrom.setExtra(extra);
                }
                if (data.containsKey("")) {
                    String detail = (String) data.getOrDefault("", null);
                    msgFrom.updateDetail(detail);
                }
                // The new contact's update time is set to this message's time before it is stored.
                msgFrom.setUpdateTime(timeInSecond);
                BuddyStore.refreshBuddy(getContentResolver(), msgFrom);
            }
        }
        if (msgType.equals("")) {
            EventHandler.handleEvent(this, ev);
        } else if (msgType.equals("")) {
            final Contact fromContact = msgFrom;
            final long fTime = timeInSecond;
            final String fMsgId = msgId;
            // The image download runs on its own thread; the values are copied into final locals
            // for the lambda.
            new Thread(() -> {
                AHAFirebaseMessagingService.saveImageMessage(
                        AHAFirebaseMessagingService.this, fMsgId, resolver,
                        target, fTime, fromContact);
            }).start();
        } else if (msgType.equals("")) {
            // The id becomes a string, "null" for a missing id, and a notification follows only
            // when the insert reports a new record.
            final String msgIdStr = "" + msgId;
            final boolean inComing = BuddyStore.insertRecordIfAbsent(
                    timeInSecond, resolver, target,
                    msgIdStr, (short) 0
            );
            if (inComing) {
                showNotification(msgFrom, msgIdStr, 700, timeInSecond);
            }
        } else {
            try {
                boolean inComing = false;
                // The text holds sections split by ';', whose fields are split by ','; the fields
                // of the second section go to NotificationHelper.submitTask. For example,
                // "a,b;c,d" passes ["c","d"]; a text with no ';' throws
                // ArrayIndexOutOfBoundsException, which the outer catch logs.
                if (data.containsKey("")){
                    String text = (String) ((ArrayMap) map).getOrDefault("",null);
                    msgId = "" + text;
                    BuddyStore.insertRecordIfAbsent(
                            System.currentTimeMillis(), getContentResolver(), msgFrom.hiNo, msgId,
                            (short) 0);
                    final String[] firstSection = text.split(";");
                    firstSection[0].split(",");
                    NotificationHelper.submitTask(AHAFirebaseMessagingService.this, msgFrom, firstSection[1].split(","));
                    // Returns at once, so the notification step below is skipped for this branch.
                    return;
                } else if (data.containsKey("")) {
                	final String extra = (String) ((ArrayMap) map).getOrDefault("", null);
                	inComing = BuddyStore.insertRecordWithTm(resolver, target, msgId, timeInSecond, extra);
                } else {
                    inComing = BuddyStore.insertRecordIfAbsent(
                            timeInSecond, resolver, target, msgId,
                            (short) 0);
                }
                // The notification time is parsed from a payload field; if that field is missing
                // or not numeric, the exception is printed and no notification is shown.
                if (inComing) {
                    try {
                        long notifyTime = Long.valueOf((String) ((ArrayMap) map).getOrDefault(
                            "", null));
                    	showNotification(msgFrom, msgId, 700, notifyTime);
                    } catch (Exception ex) {
                    	ex.printStackTrace();
                    }
                }
            } catch (Exception e1) {
                // Any other failure in this branch is logged, and the message is dropped.
                Logger.logException("AHAFirebaseMsgService", e1);
                return;
            }
        }
        map.toString();

    }

    /**
     * Registers the new token with ChatService, then reports the login again.
     */
    @Override
    public final void onNewToken(String token) {
        ChatService.registerGcmId(this, token);
        Tracking.reportLogin(this, ChatService.getInstance(this));
    }
    /**
     * Timer entry point; calls showNotification with delay 0, so it shows the notification at once
     * instead of scheduling again.
     */
    static void showNotificationDelayed(AHAFirebaseMessagingService ahaFirebaseMessagingService, Contact contact, String uid, long timeSeconds) {
        ahaFirebaseMessagingService.showNotification(contact, uid,0, timeSeconds);
    }
}
