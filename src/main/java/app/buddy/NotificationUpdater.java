/*
 * Acts as the UpdateListener for one pending notification. The constructor stores the eight values
 * it will need, and nothing else changes them. onUpdate may be called at any later point, and the
 * stored values are then passed on unchanged.
 */
package app.buddy;

import android.content.Context;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.call.ui.UpdateListener;
import app.chat.Contact;

/**
 * Holds everything needed to finish one notification and hands it, with the result code, to
 * NotificationHelper.postWithAvatar.
 */
public final class NotificationUpdater implements UpdateListener{

    public final Contact message;
    public final String title;
    public final NotificationCompat.Builder builder;
    public final boolean alertOnly;
    public final Context context;
    public final String channel;
    public final boolean showLarge;
    public final NotificationManagerCompat style;

    public NotificationUpdater(Contact m, String title, NotificationCompat.Builder builder, boolean alertOnly, Context context, String channel, boolean showLarge, NotificationManagerCompat style) {
        this.message = m;
        this.title = title;
        this.builder = builder;
        this.alertOnly = alertOnly;
        this.context = context;
        this.channel = channel;
        this.showLarge = showLarge;
        this.style = style;
    }

    /**
     * The obj argument is ignored; only the result code is added to the stored values.
     */
    @Override
    public final void onUpdate(int result, Object obj) {
        // Arguments are passed in constructor order, with the result code last.
        NotificationHelper.postWithAvatar(message, title, builder, alertOnly, context, channel, showLarge, style, result);
    }
}
