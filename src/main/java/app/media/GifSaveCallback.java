package app.media;

import androidx.fragment.app.FragmentActivity;

import app.call.ui.UpdateListener;
import app.renlarel.TaskRunnable;

import com.velbetro.sayhi.viewhelper.AnimListActivity;

/**
 * Receives the result of a GIF save from the encoder dialog and shows it on the UI thread:
 * TaskRunnable kind 0 toasts "saved" for code 0 or "send failed" otherwise, then dismisses the
 * dialog. Nothing is shown once the dialog has left its activity.
 */
public final class GifSaveCallback implements UpdateListener {
    public final AnimListActivity.GifEncoderDialogFragment fragment;

    public GifSaveCallback(AnimListActivity.GifEncoderDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onUpdate(int code, Object data) {
        final FragmentActivity activity = fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(new TaskRunnable(fragment, code, activity, 0));
        }
    }
}
