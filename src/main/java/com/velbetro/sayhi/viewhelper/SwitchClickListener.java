/*
 * One click listener serving three screens, chosen by kind. Kind 0 forwards an animation list item
 * click and kind 1 a smiley tab click. Any other kind saves the favourite state of the gif shown
 * in the Tenor gif view.
 */
package com.velbetro.sayhi.viewhelper;

import android.view.View;
import android.widget.ImageView;

import androidx.core.util.Pair;

public final class SwitchClickListener implements  android.view.View.OnClickListener
{
    public final int kind;
    public final Object target;
    public final Object arg;

    public SwitchClickListener(Object target, int kind, Object arg) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
        case 0:
            AnimListActivity.AnimAdapter.onItemClick((AnimListActivity.AnimAdapter)target, (AnimListActivity.ImageViewHolder)arg);
            return;
        case 1:
            SmileyPanel.SmileyTabAdapter.onTabClicked((SmileyPanel.SmileyTabAdapter)target, (SmileyPanel.TabViewHolder)arg);
            return;
        default:
            // target is then the GifCacheViewModel and arg the like ImageView, as wired in
            // TenorGifFragment.onViewCreated.
            final TenorGifHelper.GifCacheViewModel helper = (TenorGifHelper.GifCacheViewModel) target;
            final View likeButton = (ImageView)arg;
            try {
                // The LiveData value pairs the cached file with its GifItem. While it is null the
                // click does nothing.
                final Pair pair = (Pair) helper.getFile().getValue();
                if(pair!=null) {
                    final TenorGifHelper.GifItem dt = (TenorGifHelper.GifItem) pair.second;
                    // The button is disabled before saving, so a repeated tap cannot start a
                    // second save. The second argument is true only when the item's rowId is
                    // negative.
                    likeButton.setEnabled(false);
                    helper.saveToFavourites(dt,  dt.rowId<0L);
                    
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
    }
}
