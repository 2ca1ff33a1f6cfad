/*
 * Handles three broadcasts and ignores all others. After boot it reports a login and schedules an
 * Alarm. After a package replace it reports a login and fetches the Firebase messaging token for
 * TokenListener. For a notification reply it parses the tag, sends the reply through IMWrapper,
 * and lets SendResultCallback update the notification. Every exception is logged rather than
 * thrown.
 */
package com.velbetro.sayhi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.RemoteInput;

import com.google.firebase.messaging.FirebaseMessaging;
import com.velbetro.sayhi.ChatService;
import com.velbetro.sayhi.IMWrapper;

import common.utils.Alarm;

import app.chat.Contact;

import live.brainbattle.Tracking;
import live.brainbattle.TrackingInstant;

import app.buddy.AppPrefs;
import app.buddy.NotificationHelper;

import app.push.TokenListener;

public class BootReceiver extends BroadcastReceiver {

    public static final int defaultCode = 0;

    /**
     * Empty replies are dropped. The contact's language becomes the notify id only when
     * notifications are enabled for it; otherwise null is passed.
     */
    private static void sendReply(final Context context, String packetId, final CharSequence reply, Contact message) {
        if (reply.length() == 0) {
            return;
        }
        String notifyId = null;
        if (AppPrefs.isNotifyEnabled(context, message.getLanguage())) {
            notifyId = message.getLanguage();
        }
        IMWrapper.getInstance().sendTo(context, packetId, reply.toString(), false, notifyId,
                new SendResultCallback(context, packetId, message)
        );

    }

    @Override
    public final void onReceive(final Context context, Intent intent) {
        try {
            // A null action throws on equals below and is caught, so such an intent is only
            // logged.
            final String action = intent.getAction();
            if (action.equals("android.intent.action.BOOT_COMPLETED")) {
                Tracking.reportLogin(context, ChatService.getInstance(context));
                (new Alarm()).schedule(context);
                return;
            }
            if (action.equals("android.intent.action.MY_PACKAGE_REPLACED")) {
                Tracking.reportLogin(context, ChatService.getInstance(context));
                FirebaseMessaging.getInstance().getToken()
                        .addOnSuccessListener(new TokenListener(context));
                return;
            }
            if (!TextUtils.equals(action, "live.10.nmsg")) {
                return;
            }
            String tag_string = intent.getStringExtra("live.10.dt");

            CharSequence reply;
            // The reply comes from the live.10.dt2 extra when that extra is present. Otherwise it
            // comes from the RemoteInput result under ktReply, and is empty when there is no
            // result.
            if (intent.hasExtra("live.10.dt2")) {
                reply = intent.getStringExtra("live.10.dt2");
            } else {
                Bundle results = RemoteInput.getResultsFromIntent(intent);
                reply = results != null ? results.getCharSequence("ktReply") : "";
            }
            // The tag must hold at least three underscore-separated fields: packet id, message id
            // and timestamp. For example, "abc_12_1700" gives packetId abc, msgId 12 and ts 1700.
            // Fewer fields or non-numeric parts throw and are caught.
            if (tag_string != null && tag_string.contains("_") && !TextUtils.isEmpty(reply)) {
                if (reply.toString().trim().length() == 0) {
                    return;
                }
                String[] sArray = tag_string.split("_");
                final String packetId = sArray[0];
                final int msgId = Integer.valueOf(sArray[1]);
                final long ts = Long.valueOf(sArray[2]);
                final Contact message = new Contact(msgId, packetId, "");
                // Without an active session the reply is still sent, unless this is the first run;
                // then only the notification is cancelled.
                if (TrackingInstant.hasSession()) {
                    sendReply(context, packetId, reply, message);
                } else {
                    if (AppPrefs.isFirstRun(context)) {
                        NotificationHelper.cancelNotification(context, packetId);
                        return;
                    } else {
                        sendReply(context, packetId, reply, message);
                    }
                }

                Tracking.reportLogin(context, ChatService.getInstance(context));
            }
        } catch (Exception e) {
            Log.e("BootReceiver", "ERROR in boot receiver!!!");
            e.printStackTrace();
        }
    }

}
