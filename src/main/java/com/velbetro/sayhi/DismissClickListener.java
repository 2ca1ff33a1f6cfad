/*
 * Listener holding one AlertDialog and closing it on any click; ChatActivity uses it as the
 * video-call confirmation's cancel action.
 */
package com.velbetro.sayhi;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * Click event to dismiss dialog
 */
final class DismissClickListener implements View.OnClickListener {
    final AlertDialog dialog;

    DismissClickListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }

}
