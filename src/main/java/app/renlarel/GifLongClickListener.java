/*
 * Long-press handler for a GIF grid item. It calls GifAdapter.handleLongClick with its adapter and
 * holder, and returns true so the long press counts as consumed.
 */
package app.renlarel;

import android.view.View;

import com.velbetro.sayhi.viewhelper.TenorGifHelper;

// Implementation of OnLongClickListener
public final class GifLongClickListener implements View.OnLongClickListener {
    public final TenorGifHelper.GifAdapter helper;
    public final TenorGifHelper.GifViewHolder item;

    public GifLongClickListener(TenorGifHelper.GifAdapter helper, TenorGifHelper.GifViewHolder item) {
        this.helper = helper;
        this.item = item;
    }

    @Override
    public boolean onLongClick(View v) {
        TenorGifHelper.GifAdapter.handleLongClick(this.helper, this.item);
        return true;
    }
}
