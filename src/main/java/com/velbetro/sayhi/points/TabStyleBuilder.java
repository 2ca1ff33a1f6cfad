/*
 * Builds the points screen's tabs: every tab inflates the same layout, whose root is cast to
 * TextView and given the page title, which is what updateTabColors expects when it recolors
 * TextView tabs.
 */
package com.velbetro.sayhi.points;

import android.view.View;
import android.widget.TextView;

import common.customview.SlidingTabLayout;

import live.brainbattle.R;

final class TabStyleBuilder implements SlidingTabLayout.TabStripBuilder {
    
    @Override
    public final int getTabViewLayoutId(int i) {
        return R.layout.fragment_main_tab_view;
    }

    @Override
    public final void setTabViewLayoutContent(View v, int i,
                                         CharSequence label) {
        final TextView tv = (TextView) v;
        tv.setText(label);
    }
}
