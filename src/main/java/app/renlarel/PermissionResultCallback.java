package app.renlarel;

import app.call.ui.UpdateListener;
import app.media.GifSaveCallback;

import com.velbetro.sayhi.viewhelper.AnimListActivity;

public final class PermissionResultCallback implements androidx.activity.result.a_2 {
    public final AnimListActivity.GifEncoderDialogFragment listener;
    public final UpdateListener callback;


    public PermissionResultCallback(AnimListActivity.GifEncoderDialogFragment listener, GifSaveCallback callback) {
        this.listener = listener;
        this.callback = callback;
    }


    @Override // androidx.activity.result.a_2
    public final void b(Object result) {
        // The result is cast to Boolean, so any other result type throws. It is forwarded together
        // with the stored fragment and callback.
        AnimListActivity.GifEncoderDialogFragment.handleResult(this.listener, this.callback, (Boolean) result);
    }
}
