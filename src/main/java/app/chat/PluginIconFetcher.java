/*
 * Background task that downloads a plugin icon by id and saves the bytes to app-private storage
 * under that id. It then decodes them, caches the bitmap under a separate key and posts it as the
 * target view's background on the UI thread. While the task runs, the id is kept in
 * ChatService.inProgressIds.
 */
package app.chat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import app.request.BinaryFetcher;

import com.velbetro.sayhi.ChatService;

import common.customview.MyBackgroundDrawable;

import java.io.FileOutputStream;

import app.log.Logger;

public final class PluginIconFetcher implements Runnable {
    final Activity activity;
    final String key;
    final String iconKey;
    final View view;

    /**
     * The constructor's mapKey becomes the field key, used as the download and file id, and its
     * key becomes iconKey, the BitmapCache key.
     */
    public PluginIconFetcher(Activity activity, ImageView iconView, String mapKey, String key) {
        this.key = mapKey;
        this.activity = activity;
        this.iconKey = key;
        view = iconView;
    }

    @Override
    public void run() {
        final String id = this.key;
        final Activity activity = this.activity;
        final String key = this.iconKey;
        final View view = this.view;

        // The id is listed while the fetch runs; the early return below removes it itself because
        // it skips the removal at the end.
        ChatService.inProgressIds.add(id);
        byte[] data = null;
        try {
            data = BinaryFetcher.fetchBinary(id);
            if (data == null || data.length <= 0) {
                Log.e("PluginItem", "ERROR in get data is null!!!");
                ChatService.inProgressIds.remove(id);
                return;
            }
            FileOutputStream fos = activity.openFileOutput(id, Context.MODE_PRIVATE);
            fos.write(data);
            fos.close();
        } catch (Exception ex) {
            Logger.error("PluginItem", "ERROR in fetchPluginIcon", ex);
        }
        // data is assigned before the file write, so a failed write still lets the fetched bytes
        // be decoded and shown.
        if (data != null) {
            final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap != null) {
                BitmapCache.put(key, bitmap);
                final MyBackgroundDrawable drawable = new MyBackgroundDrawable(new BitmapDrawable(activity.getResources(), bitmap));
                activity.runOnUiThread(new BackgroundSetter(view, drawable));
            }
        } else {
            Log.e("PluginItem", "ERROR in fetchPluginIcon!! data");
        }
        ChatService.inProgressIds.remove(id);
    }
}
