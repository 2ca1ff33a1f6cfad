package app.api.request;

import android.app.Activity;

import androidx.lifecycle.MutableLiveData;

import app.call.ui.UpdateListener;
import app.chat.GiftIcon;

import com.velbetro.sayhi.viewhelper.SmileyPanel;

import java.io.File;

/**
 * Kind 0 changes the nick name, kind 1 downloads a gift icon into a file,
 * any other kind loads the smiley plugin list.
 */
public final class ActionTask implements Runnable {
    public final int kind;
    public final Object arg;
    public final String text;
    public final Object callback;

    /**
     * General constructor: arg and callback must match kind, Activity and UpdateListener for 0,
     * SmileyViewModel and MutableLiveData for any value other than 0 and 1; a mismatch fails with
     * ClassCastException in run.
     */
    public ActionTask(int kind, Object arg, Object callback, String text) {
        this.kind = kind;
        this.arg = arg;
        this.text = text;
        this.callback = callback;
    }

    public ActionTask(UpdateListener callback, File file, String text) {
        this.kind = 1;
        this.text = text;
        this.arg = file;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Any kind other than 0 and 1 loads the smiley plugin list.
        switch (this.kind) {
            case 0:
                GusnRequest.sendGusn((Activity) this.arg, this.text, (UpdateListener) this.callback);
                return;
            case 1:
                String str = this.text;
                File file = (File) this.arg;
                GiftIcon.download((UpdateListener) this.callback, file, str);
                return;
            default:
                SmileyPanel.SmileyViewModel.loadPluginList((SmileyPanel.SmileyViewModel) this.arg, this.text,
                        (MutableLiveData) this.callback);
                return;
        }
    }
}
