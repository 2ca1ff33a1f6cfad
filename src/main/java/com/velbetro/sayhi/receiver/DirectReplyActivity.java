/*
 * Activity form of the notification reply path. onCreate reads the same tag and reply extras as
 * BootReceiver and sends the reply through IMWrapper with a DirectReplyCallback. That callback
 * finishes the activity once the send completes; invalid input finishes it at once.
 */
package com.velbetro.sayhi.receiver;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.RemoteInput;

import com.velbetro.sayhi.ChatService;
import com.velbetro.sayhi.IMWrapper;

import app.chat.Contact;

import live.brainbattle.Tracking;
import live.brainbattle.TrackingInstant;

import app.buddy.AppPrefs;
import app.buddy.NotificationHelper;

public class DirectReplyActivity extends AppCompatActivity {
    public static final int defaultCode = 0;


    /**
     * Empty replies are dropped. The notify id is the contact's language only when notifications
     * are enabled for that language.
     */
    private void sendReply(final String packetId, final CharSequence reply, final Contact message) {
        if (reply.length() == 0) {
            return;
        }
        String notifyId = null;
        if (AppPrefs.isNotifyEnabled(this, message.getLanguage())) {
            notifyId = message.getLanguage();
        }
        IMWrapper.getInstance().sendTo(this, packetId, reply.toString(), false, notifyId,
                new DirectReplyCallback(this,message,packetId)
        );
    }

    @Override
    protected final void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        Intent intent = getIntent();
        String tag_string = intent.getStringExtra("live.10.dt");

        CharSequence reply;
        if (intent.hasExtra("live.10.dt2")) {
            reply = intent.getStringExtra("live.10.dt2");
        } else {
            Bundle results = RemoteInput.getResultsFromIntent(intent);
            reply = results != null ? results.getCharSequence("ktReply") : "";
        }

        // The activity finishes without sending when there is no tag, the tag has no underscore,
        // or the reply is null or blank.
        if (tag_string == null || tag_string.indexOf("_") == -1||reply==null||reply.toString().trim().length() == 0) {
            finish();
            return;
        }
        String[] sArray = tag_string.split("_");
        final String packetId = sArray[0];
        // For example, "abc_12_1700" yields packetId abc, msgId 12 and ts 1700. A tag with fewer
        // than three fields or non-numeric ones throws here.
        final int msgId = Integer.valueOf(sArray[1]);
        final long ts = Long.valueOf(sArray[2]);
        final Contact message = new Contact(msgId, packetId, "");

        if (TrackingInstant.hasSession()) {
            sendReply(packetId, reply, message);
        } else {
            // With no session on a first run, the notification is cancelled and nothing is sent.
            // In every other case the activity stays open until the callback finishes it.
            if (AppPrefs.isFirstRun(this)) {
                NotificationHelper.cancelNotification(this, packetId);
                finish();
                return;
            }
            sendReply(packetId, reply, message);
        }
        Tracking.reportLogin(this, ChatService.getInstance(this));
    }

}
