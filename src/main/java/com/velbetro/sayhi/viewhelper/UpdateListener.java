/*
 * Adapts OnUpdateListener for one smiley item. Each update code is passed, with the stored adapter
 * and item, to SmileyGridAdapter.onPopupAction, and the obj argument is ignored.
 */
package com.velbetro.sayhi.viewhelper;

import common.OnUpdateListener;

public final class UpdateListener implements OnUpdateListener {

    public final SmileyPanel.SmileyGridAdapter host;
    public final SmileyPanel.SmileyItem entry;
    public UpdateListener(SmileyPanel.SmileyGridAdapter host, SmileyPanel.SmileyItem entry) {
        this.host = host;
        this.entry = entry;
    }
    
    @Override
    public final void onUpdate(int flag, Object obj) {
        SmileyPanel.SmileyGridAdapter.onPopupAction(host, entry, flag);
    }
    
}
