/*
 * Click handler that picks its target by kind. Kind 0 sends a GIF item click to
 * GifAdapter.handleClick with the view holder. Any other kind calls TenorGifFragment.onShareClick
 * with the GifCacheViewModel. target and arg must hold the types that match kind, or the casts
 * throw.
 */
package app.renlarel;

import android.view.View;

import com.velbetro.sayhi.viewhelper.TenorGifHelper;
import com.velbetro.sayhi.viewhelper.TenorGifViewActivity;

public final class TenorClickListener implements View.OnClickListener {
    public final int kind; // 0: GifAdapter item, else: TenorGifFragment
    public final Object target; // GifAdapter or TenorGifFragment
    public final Object arg; // GifViewHolder or GifCacheViewModel

    public TenorClickListener(Object target, int kind, Object arg) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                TenorGifHelper.GifAdapter.handleClick((TenorGifHelper.GifAdapter) target,
                        (TenorGifHelper.GifViewHolder) arg);
                return;
            default:
                TenorGifViewActivity.TenorGifFragment.onShareClick((TenorGifViewActivity.TenorGifFragment) target,
                        (TenorGifHelper.GifCacheViewModel) arg);
                return;
        }

    }
}
