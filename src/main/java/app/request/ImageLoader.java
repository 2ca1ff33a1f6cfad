package app.request;

import android.app.Activity;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import app.call.ui.UpdateListener;

/**
 * Picture loading for chat views, and content committed from the keyboard.
 */
public final class ImageLoader {
    private ImageLoader() {
    }

    public static void load(final Activity activity, final String url, final ImageView view) {
        Glide.with(activity).load(url).into(view);
    }

    /**
     * Hands the committed picture on as a "G://" message, on the UI thread.
     */
    public static void loadImage(final Activity activity, final Uri uri, final UpdateListener listener) {
        if (uri == null || uri.getLastPathSegment() == null) {
            return;
        }
        activity.runOnUiThread(new TaskRunnable(listener, 0, uri.getLastPathSegment()));
    }
}
