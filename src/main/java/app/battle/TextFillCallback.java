/*
 * On code 0, runs a DeviceInfo task on the activity's UI thread with the text view, user id and
 * refresh flag given at construction; any other code does nothing, and the data argument is not
 * read.
 */
package app.battle;

import android.app.Activity;
import android.widget.TextView;

import app.call.ui.UpdateListener;

public final class TextFillCallback implements UpdateListener {
    public final Activity activity;
    public final TextView textView;
    public final String userId;
    public final boolean refresh;

    public TextFillCallback(Activity activity, TextView textView, String userId, boolean refresh) {
        this.activity = activity;
        this.textView = textView;
        this.userId = userId;
        this.refresh = refresh;
    }

    @Override
    public final void onUpdate(int code, Object data) {
        Activity activity = this.activity;
        TextView textView = this.textView;
        String userId = this.userId;
        boolean refresh = this.refresh;
        if (code == 0) {
            activity.runOnUiThread(new DeviceInfo(activity, textView, userId, refresh));
        }
    }
}
