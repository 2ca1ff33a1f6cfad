/*
 * Forwards a launcher's result to GifEncoderDialogFragment.onPermissionResult, along with the
 * fragment and UpdateListener captured at construction. The result must be a Boolean, because it
 * is cast.
 */
package app.renlarel;

import app.call.ui.UpdateListener;

import com.velbetro.sayhi.viewhelper.AnimListActivity;

public final class PermissionResultCallback implements androidx.activity.result.ActivityResultCallback {
    public final AnimListActivity.GifEncoderDialogFragment listener;
    public final UpdateListener callback;


    public PermissionResultCallback(AnimListActivity.GifEncoderDialogFragment listener, UpdateListener callback) {
        this.listener = listener;
        this.callback = callback;
    }


    @Override
    public final void onActivityResult(Object result) {
        AnimListActivity.GifEncoderDialogFragment.onPermissionResult(this.listener, this.callback, (Boolean) result);
    }
}
