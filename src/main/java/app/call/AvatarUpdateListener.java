package app.call;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.velbetro.sayhi.ChatService;

import java.io.File;

import app.buddy.CdnConfig;

import app.call.ui.UpdateListener;
import live.aha.activity.SoloReceivingActivity;

/**
 * The kind value picks the branch. Kind 0 expects an AvatarLoader owner and an Activity target.
 * Any other kind expects a SoloReceivingActivity owner and a String target; a mismatch throws
 * ClassCastException.
 */
public final class AvatarUpdateListener implements UpdateListener {
    public final int kind;
    public final Object owner;
    public final Object target;
    public final ImageView view;

    @Override
    public final void onUpdate(int status, Object value) {
        switch (kind){
            case 0:
                AvatarLoader owner = (AvatarLoader) this.owner;
                Activity target = (Activity) this.target;
                ImageView view = this.view;
                // Only status 0 posts work to the UI thread; any other status changes nothing.
                if (status == 0) {
                    // The large icon is now on disk, so loading again shows it.
                    target.runOnUiThread(() -> owner.loadLargeAvatar(target, view, false));
                }
                break;
            default:
                SoloReceivingActivity owner2 = (SoloReceivingActivity) this.owner;
                String target2 = (String) this.target;
                ImageView view2 = this.view;
                if (status == 0) {
                    // The downloaded icon is read from its file under the key, kept in the cache
                    // and shown; a file that fails to decode leaves the view unchanged.
                    owner2.runOnUiThread(() -> {
                        Bitmap bitmap = BitmapFactory.decodeFile(new File(CdnConfig.fallbackBaseUrl, target2).getPath());
                        if (bitmap != null) {
                            ChatService.cacheIcon(target2, bitmap);
                            view2.setImageBitmap(bitmap);
                        }
                    });
                }
        }
    }

    public AvatarUpdateListener(Object a, Object b, ImageView c, int v) {
        kind = v;
        owner = a;
        target = b;
        view = c;
    }
}
