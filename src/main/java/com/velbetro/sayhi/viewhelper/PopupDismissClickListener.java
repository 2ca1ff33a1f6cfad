/*
 * Click handler for a smiley popup action: it sends code 3 with the stored item to the listener,
 * then dismisses the popup. The constructor takes this package's UpdateListener, which forwards
 * the code to SmileyGridAdapter.onPopupAction.
 */
package com.velbetro.sayhi.viewhelper;

import android.view.View;
import android.widget.PopupWindow;

import common.OnUpdateListener;

public final class PopupDismissClickListener implements android.view.View.OnClickListener {

    public final OnUpdateListener listener;
    public final SmileyPanel.SmileyItem item;
    public final PopupWindow popup;


    public PopupDismissClickListener(
            UpdateListener updateListener, SmileyPanel.SmileyItem entry, PopupWindow popup) {
        this.listener = updateListener;
        this.item=entry;
        this.popup = popup;
    }


    @Override
    public final void onClick(View v) {
        this.listener.onUpdate(3, this.item);
        this.popup.dismiss();

    }

}
