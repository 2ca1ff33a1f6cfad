/*
 * Builds and posts Android status-bar notifications for incoming chat messages, missed calls and
 * plain text alerts, all on one high-importance channel whose vibration pattern comes from the
 * stored vibrate preference and the device silent state. Static fields hold the sound URI and the
 * vibrate flag. loadSettings fills them from default shared preferences and marks the helper
 * ready, and the setters overwrite them directly. Chat and missed-call posting first try the
 * contact's cached avatar. If there is none but the contact has an image name and queueFetch
 * accepts a callback object holding the builder, the method returns and leaves posting to that
 * callback. Chat messages that allow replies also get a conversation shortcut, bubble metadata and
 * messaging style through showChatNotification.
 */
package app.buddy;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.Person;
import androidx.core.app.RemoteInput;
import androidx.core.content.LocusIdCompat;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;
import androidx.fragment.app.FragmentActivity;

import app.billing.AppUtil;
import app.chat.BitmapCache;
import app.chat.Contact;
import app.dialog.SmileyManager;
import call.CallStateChecker;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import live.brainbattle.R;
import live.brainbattle.TrackingInstant;

/**
 * Builds and dispatches status-bar notifications:
 * chat messages, missed calls, generic alerts, and channel setup.
 * Also handles notification sound/vibrate preference refresh.
 */
public final class NotificationHelper {

    /**
     * Set true only by loadSettings. The two setters do not set it, so isReady reports whether the
     * preferences have been read, not whether values were supplied.
     */
    private static boolean ready;
    /**
     * Stays null until loadSettings or setSoundUri runs. applySound treats null as no sound.
     */
    private static Uri soundUri;
    /**
     * Defaults to false until loaded. Every builder uses it to choose between the four-step
     * vibration pattern and the {0, 0} pattern.
     */
    private static boolean vibrateEnabled;

    // -----------------------------------------------------------------------
    // Settings
    // -----------------------------------------------------------------------

    public static boolean isReady() {
        return ready;
    }

    public static void setVibrateEnabled(boolean enabled) {
        vibrateEnabled = enabled;
    }

    public static void setSoundUri(Uri uri) {
        soundUri = uri;
    }

    public static void loadSettings(Context ctx) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
        // The vibrate preference defaults to true when the key has never been stored.
        vibrateEnabled = sp.getBoolean("pre_vibrate", true);
        String raw = sp.getString("pre_sound", "unknown");
        // "unknown" is the default returned when no sound was chosen, and it maps to the system
        // default notification sound. Any other stored string is parsed as a URI as-is.
        if (raw.equals("unknown")) {
            soundUri = Settings.System.DEFAULT_NOTIFICATION_URI;
        } else {
            soundUri = Uri.parse(raw);
        }
        ready = true;
    }

    // -----------------------------------------------------------------------
    // Channel setup (API 26+)
    // -----------------------------------------------------------------------

    /**
     * Ensures the notification channel exists. Returns true if notifications
     * are allowed (channel importance != NONE), false otherwise.
     */
    public static boolean ensureChannel(FragmentActivity host) {
        // Below API 26 there are no channels, so the method skips all of this and reports
        // notifications as allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) host.getSystemService(
                    Context.NOTIFICATION_SERVICE);
            boolean channelExists = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    // Scans the app's existing channels for the shared id, stopping at the first
                    // match.
                    List<NotificationChannel> list = nm.getNotificationChannels();
                    for (NotificationChannel ch : list) {
                        if (ch.getId().equals("10s_notif")) {
                            channelExists = true;
                            break;
                        }
                    }
                } catch (Exception ignored) {
                    // a failed lookup counts as an existing channel
                    channelExists = true;
                }
            }

            // The channel is created only when absent. Once a channel exists, Android ignores
            // later changes to its vibration and importance, so the pattern chosen here sticks
            // until the channel is deleted.
            if (!channelExists && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager mgr = (NotificationManager) host.getSystemService(
                        Context.NOTIFICATION_SERVICE);
                NotificationChannel ch = new NotificationChannel(
                        "10s_notif",
                        host.getString(R.string.app_name_10s),
                        NotificationManager.IMPORTANCE_HIGH);
                ch.setDescription(host.getString(R.string.notif_new_msg));
                ch.enableLights(true);
                long[] pattern;
                // The pattern alternates off and on durations starting with a delay: wait 100 ms,
                // vibrate 250 ms, pause 100 ms, vibrate 500 ms. The {0, 0} pattern yields no
                // vibration even though enableVibration(true) is still set.
                if (vibrateEnabled && !DeviceUtils.isSilentMode(host)) {
                    pattern = new long[]{100L, 250L, 100L, 500L};
                } else {
                    pattern = new long[]{0L, 0L};
                }
                ch.setVibrationPattern(pattern);
                ch.enableVibration(true);
                mgr.createNotificationChannel(ch);
            }

            // The channel is looked up again so that a newly created one is seen. A missing
            // channel (null) counts as allowed, and only importance NONE, meaning the user blocked
            // the channel, returns false.
            NotificationChannel ch = nm.getNotificationChannel("10s_notif");
            return ch == null || ch.getImportance() != NotificationManager.IMPORTANCE_NONE;
        }
        return true;
    }

    // -----------------------------------------------------------------------
    // Cancellation
    // -----------------------------------------------------------------------

    public static void cancelNotification(Context ctx, String uid) {
        NotificationManager nm = (NotificationManager) ctx.getSystemService(
                Context.NOTIFICATION_SERVICE);
        // Posting uses contact.hiNo.hashCode() as the notification id, so passing a contact's hiNo
        // here clears that contact's notification.
        nm.cancel(uid.hashCode());
        // Also drops the uid entry from the private "GCM" preferences file (mode 0 is
        // MODE_PRIVATE). apply() writes asynchronously.
        ctx.getApplicationContext().getSharedPreferences("GCM", 0).edit().remove(uid).apply();
    }

    // -----------------------------------------------------------------------
    // Chat notifications
    // -----------------------------------------------------------------------

    /**
     * Runs the preload task for the contact on the background executor.
     */
    public static void submitTask(Context ctx, Contact contact, String[] docid) {
        // Returns at once. The preload task runs later on BuddyStore's shared executor.
        BuddyStore.executor.execute(new BitmapPreloadTask(ctx, docid, contact));
    }

    /**
     * Finishes a chat notification once the avatar fetch has completed
     * (a result of 0 means the fetch succeeded) and posts it.
     */
    public static void postWithAvatar(Contact contact, String picName, NotificationCompat.Builder nb,
            boolean enableReply, Context ctx, String notifBody, boolean silent,
            NotificationManagerCompat nm, int result) {
        // Any result other than 0 skips the avatar and posts the notification without a large icon
        // or conversation features.
        if (result == 0) {
            Bitmap fetched = contact.loadBitmap();
            if (fetched != null) {
                ConcurrentHashMap<String, Contact> contacts = TrackingInstant.userCache;
                // Stores the fetched bitmap in BitmapCache under the picture name before using it
                // as the large icon.
                BitmapCache.put(picName, fetched);
                nb.setLargeIcon(fetched);
                if (enableReply) {
                    showChatNotification(ctx, nb, contact, notifBody);
                }
            }
        }
        // Sound is applied here because showMessageNotification returns before its own applySound
        // call when it defers to a fetch. It must come before build(), since later setters have no
        // effect on the built Notification.
        applySound(nb, soundUri, silent);
        Notification note = nb.build();
        // FLAG_SHOW_LIGHTS is a field on the built Notification, so it can only be added after
        // build(). It makes the light colour set through setLights take effect on devices that
        // predate channels.
        note.flags |= Notification.FLAG_SHOW_LIGHTS;
        // Uses the same id as the direct path in showMessageNotification, so the deferred post
        // replaces any earlier notification for this contact.
        nm.notify(contact.hiNo.hashCode(), note);
    }

    /**
     * Builds and posts the notification for an incoming chat message.
     */
    public static void showMessageNotification(Context ctx,
            Contact contact, String rawText, long serverSeq) {

        boolean silent = DeviceUtils.isSilentMode(ctx);
        NotificationManagerCompat nm = NotificationManagerCompat.from(ctx);

        // Human-readable body text
        String notifBody;
        // Empty or null text gets a generic "new message" label. Text of length four or more may
        // be a protocol message, and text of three characters or fewer goes straight to smiley
        // conversion.
        if (rawText == null || rawText.length() == 0) {
            notifBody = ctx.getString(R.string.notif_new_msg);
        } else if (rawText.length() > 3) {
            char lead = rawText.charAt(0);
            // Only text shaped as a single letter followed by "://" is treated as a protocol
            // message. Anything else, for example "hello world", is ordinary text converted by
            // SmileyManager.
            if (rawText.charAt(1) != ':' ||
                rawText.charAt(2) != '/' ||
                rawText.charAt(3) != '/') {
                notifBody = SmileyManager.toEmojiText(ctx, rawText);
            } else {
                if (lead == 'w') {
                    notifBody = ctx.getString(R.string.winks_receive);
                } else if (lead == 'W') {
                    notifBody = rawText.startsWith("W://STAMP_")
                            ? ctx.getString(R.string.winks_receive)
                            : ctx.getString(R.string.please_update_to_see);
                } else if (lead == 'V') {
                    notifBody = ctx.getString(R.string.status_video_arrived);
                } else if (lead == 'p') {
                    notifBody = ctx.getString(R.string.status_pic_arrived);
                } else if (lead == 'Z') {
                    notifBody = ctx.getString(R.string.zan_got_new_likes_aha);
                } else if (lead == 's') {
                    try { notifBody = rawText.substring(4); } catch (Exception ex) { notifBody = rawText; }
                } else if (lead == 'n') {
                    notifBody = ctx.getString(R.string.new_friend_request_received);
                } else if (lead == 'a') {
                    notifBody = ctx.getString(R.string.friend_each_other);
                } else if (lead == 'c') {
                    try { notifBody = rawText.substring(4); } catch (Exception ex) { notifBody = rawText; }
                    String[] parts = notifBody.split("/");
                    int callType;
                    // A type that does not parse becomes 0, which falls to the default case and
                    // leaves the body empty.
                    try { callType = Integer.parseInt(parts[0]); } catch (NumberFormatException ex) { callType = 0; }
                    // A second field of "0" means video, and when that field is missing the call
                    // also counts as video.
                    boolean isVideo = (parts.length > 1) ? parts[1].equals("0") : true;
                    switch (callType) {
                        case 1: case 3:
                            notifBody = ctx.getString(R.string.call_calling); break;
                        case 2: case 4:
                            notifBody = ctx.getString(isVideo ? R.string.call_video : R.string.call_audio);
                            // The duration is appended only when the third field exists and
                            // parses. The RuntimeException catch covers both a missing index and a
                            // bad number, leaving the label alone.
                            try { notifBody += " " + AppUtil.formatDuration(Integer.parseInt(parts[2])); } catch (RuntimeException ex) { }
                            break;
                        case 5: case 6:
                            notifBody = ctx.getString(R.string.call_missed); break;
                        case 7:
                            notifBody = ctx.getString(R.string.call_declined); break;
                        case 8:
                            notifBody = ctx.getString(R.string.call_canceled); break;
                        default:
                            notifBody = ""; break;
                    }
                } else if (lead == 'm') {
                    notifBody = ctx.getString(R.string.new_user_in_phonebook_joined);
                } else if (lead == 'G' || lead == 'T') {
                    notifBody = ctx.getString(R.string.gif);
                } else {
                    // Any other protocol letter shows the "please update" label.
                    notifBody = ctx.getString(R.string.please_update_to_see);
                }
            }
        } else {
            notifBody = SmileyManager.toEmojiText(ctx, rawText);
        }

        String senderName = contact.getDisplayName(ctx);
        // Both the chat tap and the reply fallback open the main activity with action "10.aim".
        Intent chatIntent = new Intent(ctx, ((TrackingInstant) ctx.getApplicationContext()).getMainActivityClass());
        chatIntent.setAction("10.aim");
        chatIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // The category packs hiNo, display name, seqNo and the current millisecond time, joined by
        // "_%_", for example "42_%_Ann_%_7_%_<millis>". Categories take part in Intent matching,
        // so the timestamp keeps each PendingIntent with request code 0 from matching and reusing
        // an earlier one.
        StringBuilder category = new StringBuilder(contact.hiNo);
        category.append("_%_").append(senderName).append("_%_");
        chatIntent.addCategory(category.append(contact.seqNo).append("_%_")
                .append(System.currentTimeMillis()).toString());

        long[] vibPattern;
        if (vibrateEnabled && !silent) {
            vibPattern = new long[]{100L, 250L, 100L, 500L};
        } else {
            vibPattern = new long[]{0L, 0L};
        }

        // Reply and conversation features are offered only when all of these hold: the sender is
        // not a system id, the contact is not blocked, the device is not in a call, the server
        // sequence is non-zero, and MessageProtocol classifies the text as type 0.
        boolean enableReply = !AppUtil.isSystemSenderId(contact.hiNo)
                && !contact.isBlocked()
                && !CallStateChecker.isInCall(ctx)
                && serverSeq != 0L
                && MessageProtocol.getProtocolType(rawText) == 0;
        PendingIntent pendingChat = PendingIntent.getActivity(ctx, 0, chatIntent,
                PendingIntent.FLAG_MUTABLE);

        // Creates the channel only if it is missing, using this message's vibration pattern. An
        // existing channel keeps the settings it was created with.
        if (nm.getNotificationChannel("10s_notif") == null) {
            NotificationChannelCompat.Builder grpBuilder = new NotificationChannelCompat.Builder("10s_notif", NotificationManagerCompat.IMPORTANCE_HIGH);
            grpBuilder.setName(ctx.getString(R.string.app_name_10s));
            grpBuilder.setDescription(ctx.getString(R.string.notif_new_msg));
            grpBuilder.setLightsEnabled(true);
            grpBuilder.setVibrationPattern(vibPattern);
            grpBuilder.setVibrationEnabled(true);
            nm.createNotificationChannel(grpBuilder.build());
        }

        NotificationCompat.Builder nb = new NotificationCompat.Builder(ctx, "10s_notif");
        nb.setContentTitle(senderName);
        NotificationCompat.BigTextStyle big = new NotificationCompat.BigTextStyle();
        big.bigText(notifBody);
        nb.setStyle(big);
        nb.setContentText(notifBody);
        nb.setSmallIcon(R.drawable.statusbar_notif);
        nb.setContentIntent(pendingChat);
        nb.setAutoCancel(true);
        nb.setTicker(senderName + ":" + notifBody);
        // setVibrate and setLights only matter on devices without channels. From API 26 the
        // channel's settings govern vibration and lights.
        nb.setVibrate(vibPattern);
        nb.setLights(0xFF00FF00, 200, 2000);

        if (enableReply) {
            String replyHint = ctx.getString(R.string.show_reply_to, senderName);
            RemoteInput.Builder rsb = new RemoteInput.Builder("ktReply");
            rsb.setLabel(replyHint);
            RemoteInput remoteInput = rsb.build();
            PendingIntent pendingReply;
            // Before Android N, inline replies from the notification are not available, so the
            // reply action just opens the chat screen.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                pendingReply = PendingIntent.getActivity(ctx, contact.hashCode(), chatIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            } else {
                // From Android N, the reply is broadcast to the app's receiver class with
                // "hiNo_seqNo_serverSeq" in extra "live.10.dt", and the typed text arrives under
                // RemoteInput key "ktReply". The PendingIntent must be mutable so the system can
                // add the reply text.
                Intent replyAction = new Intent("live.10.nmsg");
                replyAction.setPackage(ctx.getPackageName());
                replyAction.setClass(ctx, ((TrackingInstant) ctx.getApplicationContext()).getReceiverClass());
                replyAction.putExtra("live.10.dt",
                        contact.hiNo + "_" + contact.seqNo + "_" + serverSeq);
                pendingReply = PendingIntent.getBroadcast(ctx, contact.hashCode(), replyAction,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            }
            NotificationCompat.Action.Builder rab = new NotificationCompat.Action.Builder(0,
                    ctx.getString(R.string.reply), pendingReply);
            rab.addRemoteInput(remoteInput);
            nb.addAction(rab.build());
        }

        // A cached avatar is used right away. If there is none, a non-empty image name is handed
        // to queueFetch together with a NotificationUpdater. If queueFetch returns false, or there
        // is no image name, the notification is posted now without a large icon.
        Bitmap cached = contact.loadBitmap();
        if (cached != null) {
            nb.setLargeIcon(cached);
            if (enableReply) {
                showChatNotification(ctx, nb, contact, notifBody);
            }
        } else if (contact.image != null && contact.image.length() > 0 &&
                TrackingInstant.queueFetch(ctx, contact.image,
                        new NotificationUpdater(contact, contact.image, nb, enableReply, ctx, notifBody, silent, nm))) {
            // Returning here leaves sound, build and notify to the callback. Nothing is posted yet
            // on this path.
            return;
        }
        applySound(nb, soundUri, silent);
        Notification note = nb.build();
        note.flags |= Notification.FLAG_SHOW_LIGHTS;
        nm.notify(contact.hiNo.hashCode(), note);
    }

    private static void showChatNotification(Context ctx, NotificationCompat.Builder nb,
            Contact contact, String bodyText) {

        File avatarSource = null;
        if (!TextUtils.isEmpty(contact.image)) {
            // The avatar's local source is the contact's image name resolved under
            // CdnConfig.fallbackBaseUrl as a directory path.
            avatarSource = new File(CdnConfig.fallbackBaseUrl, contact.image);
        }
        File shareDir = AppUtil.getShareDir(ctx);
        String avatarCacheName;
        boolean cached = false;
        if (avatarSource != null && avatarSource.exists()) {
            // The avatar is copied into the share directory under the MD5 hex of its image name,
            // and the copy is skipped when that file already exists. The flag is set only when the
            // file exists or the copy succeeded.
            avatarCacheName = AppUtil.md5Hex(contact.image);
            File dest = new File(shareDir, avatarCacheName);
            if (!dest.exists()) {
                try {
                    AppUtil.copyFile(avatarSource, dest);
                    cached = true;
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            } else {
                cached = true;
            }
        } else {
            // Without a local avatar, the bundled default avatar is encoded once as PNG under the
            // MD5 of a fixed key and reused on later calls.
            avatarCacheName = AppUtil.md5Hex("avatar_unknown_default");
            File defaultKey = new File(shareDir, avatarCacheName);
            if (!defaultKey.exists()) {
                try {
                    Bitmap defAvatar = BitmapFactory.decodeResource(ctx.getResources(),
                            R.drawable.avatar_unknown_default);
                    OutputStream out = new BufferedOutputStream(new FileOutputStream(defaultKey));
                    // PNG is lossless, so the quality argument of 0 is ignored and the image is
                    // not degraded.
                    defAvatar.compress(Bitmap.CompressFormat.PNG, 0, out);
                    out.close();
                    cached = true;
                } catch (FileNotFoundException ex) {
                    ex.printStackTrace();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            } else {
                cached = true;
            }
        }

        IconCompat personIcon = null;
        if (cached) {
            // The icon is exposed through a content URI from the share directory so the system UI,
            // which runs outside the app, can read the file.
            Uri fileUri = AppUtil.getShareFileUri(ctx, avatarCacheName);
            if (fileUri != null) {
                personIcon = IconCompat.createWithContentUri(fileUri);
            }
        }
        // Without an icon, the builder keeps its BigTextStyle and gets no shortcut, bubble or
        // messaging style.
        if (personIcon == null) {
            return; // no icon available, skip shortcut
        }

        String displayName = contact.getDisplayName(ctx);
        Intent shortcutIntent = new Intent(ctx,
                ((TrackingInstant) ctx.getApplicationContext()).getMainActivityClass());
        shortcutIntent.setAction("10.aim");
        shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        StringBuilder category = new StringBuilder(contact.hiNo);
        category.append("_%_").append(displayName).append("_%_");
        shortcutIntent.addCategory(category.append(contact.seqNo).append("_%_")
                .append(System.currentTimeMillis()).toString());

        // Dynamic shortcuts are rebuilt with this contact first, followed by the existing ones
        // minus this contact, up to the per-activity maximum. For example, with a maximum of 4 and
        // existing [A, B, C, D], messaging B gives [B, A, C, D], while messaging a new contact X
        // gives [X, A, B, C] and drops D.
        int maxShortcuts = ShortcutManagerCompat.getMaxShortcutCountPerActivity(ctx);
        ArrayList<ShortcutInfoCompat> trimmed = new ArrayList<ShortcutInfoCompat>(maxShortcuts);

        ShortcutInfoCompat.Builder sb = new ShortcutInfoCompat.Builder(ctx, contact.hiNo);
        sb.setLocusId(new LocusIdCompat(contact.hiNo));
        Class<?> mainActivityClass = ((TrackingInstant) ctx.getApplicationContext()).getMainActivityClass();
        sb.setActivity(new ComponentName(ctx, mainActivityClass));
        sb.setShortLabel(displayName);
        // A long-lived shortcut whose id and locus id equal hiNo is what the notification later
        // points to with setShortcutId and setLocusId.
        sb.setLongLived(true);
        sb.setIcon(personIcon);
        sb.setIntent(shortcutIntent);
        Person.Builder b1 = new Person.Builder();
        b1.setIcon(personIcon);
        b1.setName(displayName);
        sb.setPerson(b1.build());
        trimmed.add(sb.build());

        for (ShortcutInfoCompat existing : ShortcutManagerCompat.getDynamicShortcuts(ctx)) {
            if (trimmed.size() >= maxShortcuts) break;
            if (!TextUtils.equals(existing.getId(), contact.hiNo)) {
                trimmed.add(existing);
            }
        }
        try {
            // If the shortcut list is rejected, the exception is only printed. The old shortcuts
            // stay in place and the notification still receives bubble metadata and style below.
            ShortcutManagerCompat.setDynamicShortcuts(ctx, trimmed);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }

        Intent viewIntent = new Intent(ctx,
                ((TrackingInstant) ctx.getApplicationContext()).getActivityClass());
        PendingIntent viewPi = PendingIntent.getActivity(ctx, 5, viewIntent.setAction(Intent.ACTION_VIEW)
                .setData(Uri.parse(new StringBuilder("content://").append(ctx.getPackageName())
                        .append("/bchat/").append(contact.hiNo).toString())),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        NotificationCompat.BubbleMetadata.Builder bub = new NotificationCompat.BubbleMetadata.Builder(viewPi, personIcon);
        // The bubble's desired height is 400 dp, converted to pixels for the current screen
        // density.
        bub.setDesiredHeight(AppUtil.dpToPx(ctx, 400));
        nb.setBubbleMetadata(bub.build());
        // Tying the notification to the shortcut id and locus id is what lets the system treat it
        // as a conversation and show the bubble.
        nb.setShortcutId(contact.hiNo);
        nb.setLocusId(new LocusIdCompat(contact.hiNo));

        Person.Builder b2 = new Person.Builder();
        b2.setIcon(personIcon);
        b2.setName(displayName);
        Person peer = b2.build();
        nb.addPerson(peer);

        Person.Builder b3 = new Person.Builder();
        b3.setName("You");
        Person selfPerson = b3.build();
        // MessagingStyle replaces the BigTextStyle set earlier. The local user is named "You", and
        // the single message carries the sender's name and icon with the current time.
        NotificationCompat.MessagingStyle msgStyle = new NotificationCompat.MessagingStyle(selfPerson);
        long now = System.currentTimeMillis();
        Person.Builder b4 = new Person.Builder();
        b4.setIcon(personIcon);
        b4.setName(displayName);
        Person senderPerson = b4.build();
        msgStyle.addMessage(new NotificationCompat.MessagingStyle.Message(bodyText, now, senderPerson));
        nb.setStyle(msgStyle);
    }

    // -----------------------------------------------------------------------
    // Missed call notification
    // -----------------------------------------------------------------------

    public static void showMissedCall(Activity act, Contact contact) {
        NotificationManager nm = (NotificationManager) act.getSystemService(
                Context.NOTIFICATION_SERVICE);
        String senderName = contact.getDisplayName(act);
        Intent missedIntent = new Intent(act,
                ((TrackingInstant) act.getApplicationContext()).getMainActivityClass());
        missedIntent.setAction("10.aim");
        missedIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        StringBuilder category = new StringBuilder(contact.hiNo);
        category.append("_%_").append(senderName).append("_%_");
        missedIntent.addCategory(category.append(contact.seqNo).append("_%_")
                .append(System.currentTimeMillis()).toString());

        String missedLabel = act.getString(R.string.call_missed);
        // Unlike chat and generic notifications, this pattern ignores silent mode and depends only
        // on the vibrate setting.
        long[] vibPattern = vibrateEnabled ? new long[]{100L, 250L, 100L, 500L} : new long[]{0L, 0L};
        PendingIntent missedPi = PendingIntent.getActivity(act, 0, missedIntent,
                PendingIntent.FLAG_MUTABLE);

        // Calling createNotificationChannel for an existing id only updates its name and
        // description. The vibration pattern here therefore applies only when the channel is first
        // created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel ch = new NotificationChannel("10s_notif",
                    act.getString(R.string.app_name_10s),
                    NotificationManager.IMPORTANCE_HIGH);
            ch.setDescription(act.getString(R.string.notif_new_msg));
            ch.enableLights(true);
            ch.setVibrationPattern(vibPattern);
            ch.enableVibration(true);
            nm.createNotificationChannel(ch);
        }

        NotificationCompat.Builder nb = new NotificationCompat.Builder(act, "10s_notif");
        nb.setContentTitle(senderName);
        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
        bigText.bigText(missedLabel);
        nb.setStyle(bigText);
        nb.setContentText(missedLabel);
        nb.setSmallIcon(R.drawable.type_receive_missed);
        nb.setContentIntent(missedPi);
        nb.setAutoCancel(true);
        nb.setTicker(senderName + ":" + missedLabel);
        nb.setLights(0xFF00FF00, 200, 2000);

        // Follows the same avatar path as chat messages, but defers to a BitmapNotifyCallback that
        // holds the framework NotificationManager.
        Bitmap avatar = contact.loadBitmap();
        if (avatar != null) {
            nb.setLargeIcon(avatar);
        } else if (contact.image != null && contact.image.length() > 0 &&
                TrackingInstant.queueFetch(act, contact.image,
                        new BitmapNotifyCallback(contact, contact.image, nb, nm))) {
            return;
        }
        try {
            // Missed-call notifications ask for no sound and, unlike the other builders, set no
            // vibration or FLAG_SHOW_LIGHTS on the notification itself.
            nb.setSound(null);
        } catch (Exception ex) {}
        Notification note = nb.build();
        // Shares the per-contact id with chat notifications, so a missed call replaces that
        // contact's chat notification and the other way round.
        nm.notify(contact.hiNo.hashCode(), note);
    }

    // -----------------------------------------------------------------------
    // Generic system notification
    // -----------------------------------------------------------------------

    public static void showGenericNotification(Context ctx, String body) {
        boolean silent = DeviceUtils.isSilentMode(ctx);
        NotificationManager nm = (NotificationManager) ctx.getSystemService(
                Context.NOTIFICATION_SERVICE);
        Intent genericIntent = new Intent(ctx,
                ((TrackingInstant) ctx.getApplicationContext()).getMainActivityClass());
        genericIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent genericPi = PendingIntent.getActivity(ctx, 0, genericIntent,
                PendingIntent.FLAG_MUTABLE);
        // Vibration is suppressed when the vibrate setting is off or the device is in silent mode.
        long[] vibPattern = vibrateEnabled && !silent
                ? new long[]{100L, 250L, 100L, 500L} : new long[]{0L, 0L};

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel ch = new NotificationChannel("10s_notif",
                    ctx.getString(R.string.app_name_10s),
                    NotificationManager.IMPORTANCE_HIGH);
            ch.setDescription(ctx.getString(R.string.notif_new_msg));
            ch.enableLights(true);
            ch.setVibrationPattern(vibPattern);
            ch.enableVibration(true);
            nm.createNotificationChannel(ch);
        }

        NotificationCompat.Builder nb = new NotificationCompat.Builder(ctx, "10s_notif");
        // The body text serves as the title, the expanded text, the collapsed text and the ticker.
        nb.setContentTitle(body);
        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
        bigText.bigText(body);
        nb.setStyle(bigText);
        nb.setContentText(body);
        nb.setSmallIcon(R.drawable.statusbar_notif);
        nb.setContentIntent(genericPi);
        nb.setAutoCancel(true);
        nb.setTicker(body);
        nb.setVibrate(vibPattern);
        nb.setLights(0xFF00FF00, 200, 2000);
        applySound(nb, soundUri, silent);

        Notification note = nb.build();
        note.flags |= Notification.FLAG_SHOW_LIGHTS;
        // A fixed id means each generic notification replaces the previous one rather than
        // stacking.
        nm.notify(79799, note);
    }

    // -----------------------------------------------------------------------
    // Sound helper
    // -----------------------------------------------------------------------

    private static void applySound(NotificationCompat.Builder nb, Uri uri, boolean silent) {
        try {
            // No sound is set when the URI is null, when its string form is empty, or when the
            // device is silent.
            if (uri == null || uri.toString().length() <= 0 || silent) {
                nb.setSound(null);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && "file".equals(uri.getScheme())) {
                nb.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
            } else {
                nb.setSound(uri);
            }
        } catch (Exception ex) {}
    }
}
