/*
 * Click handler that closes the AlertDialog passed to its constructor, used by ChatActivity as the
 * audio-call confirmation's cancel action.
 */
package com.velbetro.sayhi;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

final class AudioDismissClickListener implements View.OnClickListener {
    final AlertDialog dialog;

    AudioDismissClickListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
