package app.ui;

import android.app.Activity;

import app.chat.EffectItem;

/**
 * Runs on the UI thread: kind 1 plays the effect item's plugin animation with the given text.
 */
public class UiTask implements Runnable {
    public final EffectItem item;
    public final Activity activity;
    public final String text;
    public final int kind;

    public UiTask(final EffectItem item, final Activity activity, final String text, final int kind) {
        this.item = item;
        this.activity = activity;
        this.text = text;
        this.kind = kind;
    }

    @Override
    public void run() {
        EffectItem.playPluginAnimation(item, activity, text);
    }
}
