/*
 * Update callback that, when a download reports state 0, decodes the stored image file into the
 * PromptItem's icon drawable and places it at the right end of the row's status text. The tag
 * captured at creation must still match the view holder's state, so a recycled row that now shows
 * another item is left alone. Decoding runs on the calling thread, and only the view change is
 * posted to the UI thread.
 */
package app.chat;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import app.buddy.CdnConfig;
import app.call.ui.UpdateListener;
import app.call.ui.ViewRefs;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

final class GiftTextListener implements UpdateListener {
    final ViewRefs viewHolder;
    final Activity activity;
    final int tag;
    final PromptItem holder;

    @Override
    public void onUpdate(int state, Object data) {
        if (state == 0 && tag == viewHolder.state) {
            // data must be a file name under CdnConfig.fallbackBaseUrl; a null or non-String value
            // fails and is dropped by the catch.
            File f = new File(CdnConfig.fallbackBaseUrl, (String) data);
            InputStream in = null;
            try {
                in = new BufferedInputStream(new FileInputStream(f));
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                PromptItem.setIconDrawable(holder, new BitmapDrawable(activity.getResources(), bitmap));
                // The icon is read back from the holder inside the UI task instead of being
                // captured, and any failure there is swallowed.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            viewHolder.statusText.setCompoundDrawablesWithIntrinsicBounds(
                                    null, null, PromptItem.getIconDrawable(holder), null);
                        } catch (Exception ignore) {

                        }
                    }
                });
            } catch (Exception ignore) {

            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception ignore) {

                    }
                }
            }
        }
    }

    GiftTextListener(PromptItem holder, int tag, ViewRefs viewHolder, Activity activity) {
        this.holder = holder;
        this.tag = tag;
        this.viewHolder = viewHolder;
        this.activity = activity;
    }
}
