/*
 * Gathers square thumbnails for a list of paths as a Runnable. Paths whose file already exists
 * under the fallback base are decoded and scaled at once into a local list. The others go into a
 * pending set, and each one is queued for fetching. All of those fetches share one
 * BitmapLoadCallback, which adds their results to the same list.
 */
package app.buddy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import app.billing.AppUtil;
import app.chat.Contact;
import app.common.Logger;
import live.brainbattle.TrackingInstant;

final class BitmapPreloadTask implements Runnable {
    final Context context;
    final String[] paths;
    final Contact message;

    BitmapPreloadTask(Context context, String[] paths, Contact message) {
        this.context = context;
        this.paths = paths;
        this.message = message;
    }

    @Override
    public final void run() {
        try {
            ArrayList bitmaps = new ArrayList();
            HashSet pending = new HashSet();
            // Thumbnail edge in pixels: 80 converted by AppUtil.dpToPx, capped at 128; for
            // example, a result of 160 gives 128 and a result of 80 stays 80.
            int sz = Math.min(AppUtil.dpToPx(this.context, 80), 128);
            for (String path : this.paths) {
                if (new File(CdnConfig.fallbackBaseUrl + path).exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(CdnConfig.fallbackBaseUrl + path);
                    if (bitmap != null) {
                        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, sz, sz, true);
                        if (scaled != bitmap) bitmap.recycle();
                        bitmaps.add(scaled);
                    }
                } else {
                    // The set collapses duplicate paths, so each missing file is queued once.
                    pending.add(path);
                }
            }
            if (pending.size() != 0) {
                Context c = this.context;
                Contact m = this.message;
                // One callback instance serves every queued fetch, so each completion updates the
                // same pending set and bitmap list.
                BitmapLoadCallback onBitmapLoad = new BitmapLoadCallback(pending, sz, bitmaps, c, m);
                Iterator it = pending.iterator();
                while (it.hasNext()) {
                    String key = (String) it.next();
                    TrackingInstant.queueFetch(this.context, key, onBitmapLoad);
                }
            }
        } catch (Exception e) {
            // An exception anywhere in the loop or the queuing ends the whole run; it is logged
            // and nothing more happens.
            Logger.error("NotifyMgr", e);
        }
    }
}
