/*
 * Builds the image-and-text tab views for SlidingTabLayout. Tab 0 gets the received icon and every
 * other tab gets the sent icon. The tab title is ignored, and LikesActivity fills in the tab text
 * itself.
 */
package live.aha.activity;

import android.view.View;
import android.widget.ImageView;

import common.customview.SlidingTabLayout;

import live.brainbattle.R;

final class LikesTabViewBuilder implements SlidingTabLayout.TabStripBuilder {

    @Override
    public void setTabViewLayoutContent(View tabView, int position, CharSequence tabTitle) {
        ImageView iv = tabView.findViewById(R.id.tab_iv);
        iv.setImageResource(position == 0 ? R.drawable.tab_like_received : R.drawable.tab_like_sent);
    }

    @Override
    public int getTabViewLayoutId(int position) {
        return R.layout.fragment_main_tab_img_txt_view;
    }
}
