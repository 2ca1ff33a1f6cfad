/*
 * Holds two click actions in one listener, chosen by kind. Kind 0 sends update code 2 for a smiley
 * item to an OnUpdateListener and closes its PopupWindow. Any other kind removes a gif from
 * favourites through the GifViewModel and closes its AlertDialog.
 */
package com.velbetro.sayhi.viewhelper;

import android.view.View;
import android.widget.PopupWindow;

import androidx.appcompat.app.AlertDialog;

import common.OnUpdateListener;

public final class MultiClickListener implements
        android.view.View.OnClickListener {

    /**
     * The required types of target, data and dialog depend on kind, so a mismatched constructor
     * call only fails at click time with a ClassCastException.
     */
    public final int kind;
    public final Object target;
    public final Object data;
    public final Object dialog;

    /**
     * Argument order differs from DialogClickListener and SwitchClickListener, which take kind
     * second.
     */
    public MultiClickListener(Object target,
            Object data, Object dialog, int kind) {
        this.kind = kind;
        this.target = target;
        this.data = data;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
        case 0:
            final OnUpdateListener listener = (OnUpdateListener) target;
            final SmileyPanel.SmileyItem entry = (SmileyPanel.SmileyItem) data;
            final PopupWindow popup = (PopupWindow) dialog;
            listener.onUpdate(2, entry);
            popup.dismiss();
            return;
        default:
            final TenorGifHelper.GifViewModel helper = (TenorGifHelper.GifViewModel) target;
            final TenorGifHelper.GifItem dt = (TenorGifHelper.GifItem) data;
            final AlertDialog dlg = (AlertDialog) dialog;
            helper.setFavourite(dt,false );
            dlg.dismiss();
            return;
        }
    }

}
