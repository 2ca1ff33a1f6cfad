/*
 * Starts dragging a smiley settings row as soon as its view is touched. On ACTION_DOWN it asks the
 * adapter's touch helper to drag the stored view holder and consumes the event. Other actions
 * return false, so the view still gets them.
 */
package com.velbetro.sayhi.viewhelper;

import android.view.MotionEvent;
import android.view.View;

final class SettingsTouchListener implements  android.view.View.OnTouchListener {
    
    final SmileySettingsActivity.SmileyAdapter holder;
    final SmileySettingsActivity.SmileyViewHolder item;
    SettingsTouchListener(SmileySettingsActivity.SmileyAdapter adapter, SmileySettingsActivity.SmileyViewHolder item) {
       this.holder=adapter;
       this.item=item;
     
    }
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            SmileySettingsActivity.SmileyAdapter.getTouchHelper(holder).startDrag(item);
            return true;
        }
        return false;
    }

}
