package app.crystal;

import android.app.Activity;
import android.widget.ImageView;

import app.call.ui.UpdateListener;

import com.velbetro.sayhi.chatroom.CrystalActivity;

/**
 * Called when the download of a crystal screen image ends. On 0 the image is loaded again on the
 * UI thread, now from the downloaded file, without fetching again; other codes leave the view as
 * it is.
 */
public final class ImageLoadCallback implements UpdateListener {
    public final Activity activity;
    public final String crystalSize;
    public final ImageView imageView;

    public ImageLoadCallback(Activity activity, String crystalSize, ImageView imageView) {
        this.activity = activity;
        this.crystalSize = crystalSize;
        this.imageView = imageView;
    }

    @Override
    public final void onUpdate(int code, Object data) {
        if (code == 0) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CrystalActivity.loadCrystalImage(activity, false, crystalSize, imageView);
                }
            });
        }
    }
}
