/*
 * Acts as an UpdateListener that ignores what and arg and, on each update, copies the stored file
 * into the media store through AppUtil.copyToMediaStore. If the file is absent at that moment, a
 * hint toast is shown instead.
 */
package app.billing;

import android.app.Activity;

import java.io.File;

import app.call.ui.UpdateListener;
import live.brainbattle.R;

public final class SaveCallbackTask implements UpdateListener {
    public final UpdateListener listener;
    public final Activity activity;
    public final String text;
    public final boolean flag;
    public final File file;

    public SaveCallbackTask(Activity activity, UpdateListener listener, File file, String text) {
        this.file = file;
        this.activity = activity;
        // The flag is always false here and is only passed on to copyToMediaStore.
        this.flag = false;
        this.text = text;
        this.listener = listener;
    }

    @Override
    public final void onUpdate(int what, Object arg) {
        final File file = this.file;
        final Activity activity = this.activity;
        final boolean flag = this.flag;
        final String text = this.text;
        final UpdateListener listener = this.listener;
        // Existence is checked when the update arrives, not when the task is built.
        if (file.exists()) {
            AppUtil.copyToMediaStore(activity, listener, file, text, flag);
        } else {
            AppUtil.showLongToast(activity, R.string.click_to_see_first);
        }
    }
}
