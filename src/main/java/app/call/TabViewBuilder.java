/*
 * Gives SlidingTabLayout the same image-only tab layout for every position and picks its icon: 0
 * history, 1 message, and any other position the hot-list drawable.
 */
package app.call;

import android.view.View;
import android.widget.ImageView;

import common.customview.SlidingTabLayout;

import live.brainbattle.R;

final class TabViewBuilder implements SlidingTabLayout.TabStripBuilder {
    @Override
    public final void setTabViewLayoutContent(View layout, int position, CharSequence title) {
        ((ImageView) layout.findViewById(R.id.tab_iv)).setImageResource(position != 0 ? position != 1 ? R.drawable.tab_hotlist : R.drawable.tab_message : R.drawable.tab_history);
    }

    @Override
    public final int getTabViewLayoutId(int position) {
        return R.layout.fragment_main_tab_img_view;
    }
}
