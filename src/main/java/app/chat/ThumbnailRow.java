/*
 * Holds a row's id, title, level, name and image names, and loads images into views from a memory
 * cache, a local file or a queued download. Both load methods name files by the MD5 hex of the
 * image path, look first in TrackingInstant's memory cache, then in the CdnConfig directory,
 * storing decoded bitmaps through ChatService.cacheIcon; only when no file exists do they queue a
 * fetch whose listener handles the result.
 */
package app.chat;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;

import com.velbetro.sayhi.ChatService;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Locale;

import app.billing.AppUtil;
import app.buddy.CdnConfig;
import app.call.ui.UpdateListener;
import app.recycler.ImageConfig;
import live.brainbattle.TrackingInstant;

import org.json.JSONArray;

public final class ThumbnailRow {

    private final int id;
    public final String name;
    private final int level;
    private final String title;
    private String[] imageNames;

    /**
     * Copies every array element as a string; a failing element throws out of the constructor.
     */
    public ThumbnailRow(int id, String title, int level, String name,
                        JSONArray array) throws Exception {
        this.id = id;
        this.name = name;
        this.level = level;
        this.title = title;
        final int length = array.length();
        imageNames = new String[length];
        for (int i = 0; i < length; i++) {
            imageNames[i] = array.getString(i);
        }
    }

    public static void loadImage(Activity activity,
                                 String imageUrl,
                                 ImageView view,
                                 UpdateListener listener) {
        // A null or empty URL clears the view, so a reused view shows nothing rather than an old
        // image.
        if (imageUrl == null || imageUrl.length() == 0) {
            view.setImageDrawable(null);
            return;
        }

        String filename = AppUtil.md5Hex(imageUrl);
        Bitmap bitmap = TrackingInstant.getBitmap(filename);
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
            return;
        }

        FileInputStream inputStream = null;
        try {
            final File f = new File(CdnConfig.fallbackBaseUrl, filename);
            if (f.exists()) {
                inputStream = new FileInputStream(f);
                BufferedInputStream bis = new BufferedInputStream(inputStream);
                bitmap = BitmapFactory.decodeStream(bis);
                // Caching before display lets the next call hit the memory check above and skip
                // the disk read.
                ChatService.cacheIcon(filename, bitmap);
                view.setImageBitmap(bitmap);
            } else {
                // The view keeps its current image until the listener acts on the finished
                // download.
                TrackingInstant.queueFetchPair(activity, imageUrl, AppUtil.md5Hex(imageUrl), listener);
            }
        } catch (FileNotFoundException ex) {
            view.setBackgroundDrawable(null);
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Expects every child of layout to be an ImageView; any other view makes the cast throw, and
     * the outer catch then ends the whole pass silently.
     */
    public void loadThumbnails(Activity activity, ViewGroup layout, UpdateListener callback) {
        try {
            final int length = imageNames.length;
            int childCount = layout.getChildCount();
            // Adds only the missing views, so a reused layout keeps its children and grows to at
            // least one view per image name.
            if (childCount < length) {
                for (int i = 0; i < length - childCount; i++) {
                    LayoutParams lp = new LayoutParams(
                            LayoutParams.WRAP_CONTENT,
                            LayoutParams.MATCH_PARENT);
                    lp.leftMargin = lp.rightMargin = AppUtil.dpToPx(activity, 2);
                    layout.addView(new ImageView(activity), lp);
                }
                childCount = layout.getChildCount();
            }

            // After the growth above childCount is never below length, so this equals childCount;
            // views past the image count are hidden, not removed.
            final int max = Math.max(childCount, length);
            ImageView imageView;
            for (int i = 0; i < max; i++) {
                if (i < length) {
                    layout.getChildAt(i).setVisibility(View.VISIBLE);
                } else {
                    layout.getChildAt(i).setVisibility(View.GONE);
                }
            }

            for (int i = 0; i < length; i++) {
                // Names are lowercased with Locale.ENGLISH so the path, and therefore its MD5 file
                // name, is the same on every device locale.
                String imagePath = ImageConfig.pathPrefix
                        + imageNames[i].toLowerCase(Locale.ENGLISH);
                String filename = AppUtil.md5Hex(imagePath);
                Bitmap bitmap = TrackingInstant.getBitmap(filename);
                if (bitmap != null) {
                    imageView = (ImageView) layout.getChildAt(i);
                    imageView.setImageBitmap(bitmap);
                    continue;
                }
                final File f = new File(CdnConfig.fallbackBaseUrl, filename);
                if (f.exists()) {
                    try {
                        // Decodes from the directory string joined directly to the file name,
                        // while the existence check uses File's parent-and-child form.
                        bitmap = BitmapFactory.decodeFile(
                                CdnConfig.fallbackBaseUrl + filename);
                        if (bitmap != null) {
                            ChatService.cacheIcon(filename, bitmap);
                            imageView = (ImageView) layout.getChildAt(i);
                            imageView.setImageBitmap(bitmap);
                        }
                    } catch (Exception ex) {
                        ex.fillInStackTrace();
                    }
                } else {
                    TrackingInstant.queueFetchPair(activity, imagePath, AppUtil.md5Hex(imagePath), callback);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public int getLevel() {
        return this.level;
    }

    public String getTitle() {
        return this.title;
    }

    public int getId() {
        return this.id;
    }


}
