/*
 * Shows a short toast, centred vertically, when the shortcut_created broadcast arrives, and
 * ignores other actions. A null action throws inside the try and is only printed.
 */
package com.velbetro.sayhi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.widget.Toast;

import live.brainbattle.R;

public class ShortcutReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            if (intent.getAction().equals("shortcut_created")) {
                Toast toast = Toast.makeText(context, R.string.shortcut_created, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
