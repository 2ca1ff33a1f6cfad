/*
 * Turns a finished fetch into a thumbnail. When a queued fetch reports success, the key is dropped
 * from the shared pending set, and the file at the fallback base plus the key is decoded. It is
 * scaled to a size by size square and added to the shared bitmap list. The set, list and size come
 * from the task that queued the fetch, so every completion fills the same collection.
 */
package app.buddy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.call.ui.UpdateListener;
import app.chat.Contact;

import java.util.ArrayList;
import java.util.HashSet;

import app.common.Logger;

public final class BitmapLoadCallback implements UpdateListener {
    public final HashSet   pending;
    public final int       size;
    public final ArrayList bitmaps;
    public final Context   context;

    public BitmapLoadCallback(HashSet pending, int size, ArrayList bitmaps, Context context, Contact contact) {
        this.pending = pending;
        this.size = size;
        this.bitmaps = bitmaps;
        this.context = context;
    }

    @Override
    public final void onUpdate(int result, Object obj) {
        HashSet hSet = this.pending;
        int dimen = this.size;
        ArrayList list = this.bitmaps;
        // Only result 0 is handled; any other code leaves the key in the pending set and adds
        // nothing.
        if (result == 0) {
            try {
                String key = (String) obj;
                hSet.remove(key);
                Bitmap bitmap = BitmapFactory.decodeFile(CdnConfig.fallbackBaseUrl + key);
                if (bitmap != null) {
                    Bitmap scaled = Bitmap.createScaledBitmap(bitmap, dimen, dimen, true);
                    // createScaledBitmap can return the source itself when no scaling is needed,
                    // so recycling it then would break the bitmap just added to the list.
                    if (scaled != bitmap) {
                        bitmap.recycle();
                    }
                    list.add(scaled);
                }
            } catch (Exception e) {
                Logger.error("NotifyMgr", e);
            }
        }
    }
}
