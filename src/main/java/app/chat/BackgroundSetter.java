/*
 * Runnable that applies a ready-made background drawable to a view when run; PluginIconFetcher
 * builds one on a worker thread and posts it through runOnUiThread so the view is changed on the
 * UI thread.
 */
package app.chat;

import android.graphics.drawable.Drawable;
import android.view.View;

import common.customview.MyBackgroundDrawable;

final class BackgroundSetter implements Runnable {
    final View view;
    @SuppressWarnings("deprecation")
    final Drawable background;

    BackgroundSetter(View view, MyBackgroundDrawable background) {
        this.view = view;
        this.background = background;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void run() {
        try {
            view.setBackgroundDrawable(background);
        } catch (Exception ignore) {
            //ignore
        }
    }
}
