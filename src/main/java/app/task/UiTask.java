package app.task;

import android.app.Activity;

import app.chat.EffectItem;

/**
 * The same task as app.ui.UiTask, under the name the filter panel uses.
 */
public final class UiTask extends app.ui.UiTask {

    public UiTask(final EffectItem item, final Activity activity, final String text, final int kind) {
        super(item, activity, text, kind);
    }
}
