/*
 * Schedules and delivers the HP hint. schedule reads BuddyStore's fill ratio and remaining time
 * and sets a one-shot RTC_WAKEUP alarm at now plus that time. onReceive runs when that broadcast
 * arrives and posts a notification that opens the app's main activity. Calling schedule again
 * after the hearts change moves the pending alarm rather than adding another.
 */
package common.utils;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import app.buddy.BuddyStore;

import live.brainbattle.R;
import live.brainbattle.TrackingInstant;

/**
 * The HP hint: an alarm ("live.brainbattle.hp_hint", request code 1) set for the time the hearts
 * are full again; when it fires, notification 15212 tells the user so.
 */
public final class Alarm extends BroadcastReceiver {
    public static int mode;

    /**
     * Sets the hint alarm again while the hearts are not full and more than a minute remains.
     */
    public static void schedule(final Context context) {
        try {
            // Once the ratio reaches 1, no alarm is set.
            if (BuddyStore.getProgressRatio() < 1.0f) {
                final long remain = BuddyStore.getRemainingMillis();
                // A minute or less left sets no alarm: 45000 ms is skipped, 90000 ms fires in 90
                // seconds.
                if (remain > 60 * 1000) {
                    final Intent hintIntent = new Intent("live.brainbattle.hp_hint");
                    // Naming the class sends the broadcast only to this receiver.
                    hintIntent.setClass(context, Alarm.class);
                    // FLAG_CANCEL_CURRENT cancels an earlier PendingIntent matching this request
                    // code and intent, so only the latest time stands.
                    final PendingIntent broadcast = PendingIntent.getBroadcast(context, 1, hintIntent,
                            PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
                    ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                            .set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + remain, broadcast);
                }
            }
        } catch (Exception e) {
            // Failures are only logged, so schedule never throws to its caller.
            e.printStackTrace();
        }
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        // Broadcasts with any other action post nothing.
        if (!"live.brainbattle.hp_hint".equals(intent.getAction())) {
            return;
        }
        final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist from API 26 on; creating one again with the same id adds no second
        // channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel("10s_notif",
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        }
        // Needs the application object to be a TrackingInstant, or this cast throws.
        final Intent open = new Intent(context, ((TrackingInstant) context.getApplicationContext()).getMainActivityClass());
        // NEW_TASK is needed to start an activity from a receiver's context; SINGLE_TOP reuses the
        // activity if it is already on top.
        open.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        final String text = context.getString(R.string.hp_full_hint);
        final NotificationCompat.Builder nb = new NotificationCompat.Builder(context, "10s_notif")
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_IMMUTABLE));
        // A fixed id, so each new hint replaces the one before.
        nm.notify(15212, nb.build());
    }
}
