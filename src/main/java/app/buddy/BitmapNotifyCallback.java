/*
 * Finishes a notification after a load completes and posts it. On result 0 the contact's bitmap is
 * loaded, cached under the key and used as the large icon. In every case the sound is cleared and
 * the notification is posted.
 */
package app.buddy;

import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.Bitmap;

import androidx.core.app.NotificationCompat;

import app.call.ui.UpdateListener;
import app.chat.BitmapCache;
import app.chat.Contact;

final class BitmapNotifyCallback implements UpdateListener {

    final Contact message;
    final String key;
    final NotificationCompat.Builder builder;
    final NotificationManager manager;

    BitmapNotifyCallback(Contact m, String k, NotificationCompat.Builder b, NotificationManager manager) {
        this.message = m;
        this.key =k;
        this.builder = b;
        this.manager = manager;
    }

    @Override
    public final void onUpdate(int result, Object obj) {
        if (result == 0) {
            Bitmap photoBitmap = message.loadBitmap();
            if (photoBitmap != null) {
                BitmapCache.put(key, photoBitmap);
                builder.setLargeIcon(photoBitmap);
            }
        }
        try {
            // Any exception from clearing the sound is swallowed, so the build and post below
            // still run.
            builder.setSound(null);
        } catch (Exception ignored) {
        }
        Notification n = builder.build();
        // The id comes from the contact's hiNo hash, so a later notification for the same contact
        // replaces the earlier one.
        manager.notify(message.hiNo.hashCode(), n);
    }
}
