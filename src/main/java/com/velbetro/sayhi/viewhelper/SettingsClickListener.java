/*
 * Delete-button handler for one row of the smiley settings list. Each click passes the stored
 * adapter and that row's view holder to SmileyAdapter.onDeleteClick.
 */
package com.velbetro.sayhi.viewhelper;

import android.view.View;

public final class SettingsClickListener implements android.view.View.OnClickListener {
    
    public final SmileySettingsActivity.SmileyAdapter holder;
    public final SmileySettingsActivity.SmileyViewHolder item;
    public SettingsClickListener(SmileySettingsActivity.SmileyAdapter adapter, SmileySettingsActivity.SmileyViewHolder item) {
        this.holder=adapter;
        this.item=item;
    }
    
    @Override
    public final void onClick(View v) {
        SmileySettingsActivity.SmileyAdapter.onDeleteClick(holder, this.item);
    }

    

}
