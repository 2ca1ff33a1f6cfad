package app.renlarel;

import android.content.Context;

import androidx.lifecycle.LiveData;

import com.velbetro.sayhi.viewhelper.AnimListActivity;
import com.velbetro.sayhi.viewhelper.SmileyPanel;
import com.velbetro.sayhi.viewhelper.TenorGifHelper;

/**
 * One Runnable for three deferred actions, picked by kind. target and arg must have the types
 * listed for that kind, or the casts throw ClassCastException.
 */
public final class DispatchRunnable implements Runnable {
    public final int kind; // 0: encode, 1: remove recent, else: register share
    public final Object target; // GifEncoderDialogFragment, SmileyViewModel or GifItem
    public final Object arg; // Context, String or live data holding a String[]

    public DispatchRunnable(Object target, int kind, Object arg) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                AnimListActivity.GifEncoderDialogFragment.encodeGif(
                        (AnimListActivity.GifEncoderDialogFragment) target, (Context) arg);
                return;
            case 1:
                String keyText = (String) arg;
                SmileyPanel.SmileyViewModel.removeRecent((SmileyPanel.SmileyViewModel) target, keyText);
                return;
            default:
                TenorGifHelper.GifItem item = (TenorGifHelper.GifItem) target;
                LiveData context = (LiveData) arg;
                // When getValue() returns null, null is passed instead of the first array element. Any
                // later elements are ignored.
                TenorGifHelper.registerShare(item.id, context.getValue() == null ? null : ((String[]) context.getValue())[0]);
                return;
        }
    }
}
