/*
 * Update callback that, when a download reports state 0, decodes the stored image file and shows
 * it in a row's avatar view. The tag captured at creation must still match the view holder's
 * state, so a recycled row that now shows another item is not overwritten. Decoding runs on the
 * calling thread, and only the view changes are posted to the UI thread. The drawable is also
 * stored on the PromptItem for later reuse.
 */
package app.chat;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import app.buddy.CdnConfig;
import app.call.ui.UpdateListener;
import app.call.ui.ViewRefs;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

final class GiftImageListener implements UpdateListener {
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
                final Bitmap bitmap = BitmapFactory.decodeStream(in);
                PromptItem.setImageDrawable(holder, new BitmapDrawable(activity.getResources(), bitmap));
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PromptItem.resizeImageView(activity, bitmap, viewHolder.avatarView);
                        viewHolder.avatarView.setImageDrawable(PromptItem.getImageDrawable(holder));
                        viewHolder.avatarView.setVisibility(View.VISIBLE);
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

    GiftImageListener(PromptItem holder, int tag, ViewRefs viewHolder, Activity activity) {
        this.holder = holder;
        this.tag = tag;
        this.viewHolder = viewHolder;
        this.activity = activity;
    }
}
