/*
 * Click handler for a smiley popup action: it sends code 1 with the stored item to the listener,
 * then dismisses the popup. It differs from PopupDismissClickListener only in that code.
 */
package com.velbetro.sayhi.viewhelper;

import android.view.View;
import android.widget.PopupWindow;

import common.OnUpdateListener;

public final class PopupUpdateClickListener implements android.view.View.OnClickListener {

    public final OnUpdateListener listener;
    public final SmileyPanel.SmileyItem item;
    public final PopupWindow popup;


    public PopupUpdateClickListener(
            UpdateListener updateListener, SmileyPanel.SmileyItem entry, PopupWindow popup) {
        this.listener = updateListener;
        this.item=entry;
        this.popup = popup;
    }


    @Override
    public final void onClick(View v) {
        listener.onUpdate(1, item);
        popup.dismiss();

    }

}
