/*
 * Handles a gif tap in the history fragment. It marks the item in history through the shared
 * GifViewModel, then writes its url into the activity-scoped SearchQueryViewModel, so observers of
 * that query in the same activity see the choice.
 */
package com.velbetro.sayhi.viewhelper;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

public final class GifSelectListener implements TenorGifHelper.OnGifClickListener {

    public final TenorGifHelper.GifHistoryFragment owner;
    public final TenorGifHelper.GifViewModel helper;

    public GifSelectListener(TenorGifHelper.GifHistoryFragment owner,
            TenorGifHelper.GifViewModel helper) {
        this.owner = owner;
        this.helper = helper;
    }

    @Override
    public final void onGifClick(TenorGifHelper.GifItem dt) {
        helper.setHistory(dt, true);
        final FragmentActivity activity = owner.getActivity();
        // Scoping to the activity rather than the fragment is what lets other fragments share this
        // query instance.
        final TenorGifHelper.SearchQueryViewModel model = new ViewModelProvider(activity).get(TenorGifHelper.SearchQueryViewModel.class);
        model.query.setValue(dt.url);
        
    }
    
    
}
