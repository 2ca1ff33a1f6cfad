/*
 * Keeps a scrolling row of tabs in step with a ViewPager. setViewPager moves the page listener to
 * the new pager and rebuilds one tab per adapter page. PageListener then passes each pager
 * callback to the strip to move the indicator, to scrollToTab to keep the current tab in view, and
 * to an optional outside listener. TabClickListener turns a tap into setCurrentItem. The builder
 * and the static colours are read only while tabs are built, so they must be set before
 * setViewPager.
 */
package common.customview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of tabs over a ViewPager, one tab a page, with a coloured indicator under the selected tab
 * that follows the pager as it scrolls. A tab click selects its page. Tab views come from the
 * TabStripBuilder, else a plain TextView with the page title. TEXT_COLOR and SELECTION_COLOR are
 * the theme's tab text and pressed colours (0: keep the default).
 */
public class SlidingTabLayout extends HorizontalScrollView {
    /**
     * Static, so every instance shares it; a change affects only tabs built afterwards.
     */
    public static int TEXT_COLOR;
    public static int SELECTION_COLOR;

    /**
     * Gives the layout of each tab and fills it in.
     */
    public interface TabStripBuilder {
        void setTabViewLayoutContent(View layout, int position, CharSequence title);

        int getTabViewLayoutId(int position);
    }

    private final SlidingTabStrip tabStrip;
    /**
     * Pixels left of the current tab when the row scrolls, so part of the previous tab stays
     * visible.
     */
    private final int titleOffset;
    private ViewPager viewPager;
    private TabStripBuilder tabStripBuilder;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private View.OnClickListener tabClickListener;
    /**
     * Passed to setCurrentItem when a tab is tapped.
     */
    private boolean smoothScroll = true;
    /**
     * One instance for the layout's lifetime, so setViewPager can remove exactly the listener it
     * added.
     */
    private final PageListener pagerListener = new PageListener();

    public SlidingTabLayout(final Context context) {
        this(context, null);
    }

    public SlidingTabLayout(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to at least the viewport width, so the weighted tabs fill the row
        // when they fit.
        setFillViewport(true);
        // 24dp in pixels: 48 at density 2, 72 at density 3.
        titleOffset = (int) (24 * getResources().getDisplayMetrics().density);
        tabStrip = new SlidingTabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Colours are picked by tab index modulo the count, so two colours alternate along the tabs.
     */
    public void setSelectedIndicatorColors(final int... colors) {
        tabStrip.setSelectedIndicatorColors(colors);
    }

    /**
     * Read only in populateTabStrip, so tabs already built keep their old layout.
     */
    public void setCustomTabViewBuilder(final TabStripBuilder builder) {
        tabStripBuilder = builder;
    }

    public void setOnPageChangeListener(final ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    /**
     * Called after a tab click has selected its page.
     */
    public void setOnTabClickListener(final View.OnClickListener listener) {
        tabClickListener = listener;
    }

    public void setViewPagerSmoothScroll(final boolean smooth) {
        smoothScroll = smooth;
    }

    public SlidingTabStrip getTabStrip() {
        return tabStrip;
    }

    public View getTabAt(final int position) {
        return tabStrip.getChildAt(position);
    }

    public void setViewPager(final ViewPager pager) {
        // Old tabs are dropped even when the new pager is null, leaving an empty row.
        tabStrip.removeAllViews();
        if (viewPager != null) {
            // Without this the old pager would keep moving this row's indicator.
            viewPager.removeOnPageChangeListener(pagerListener);
        }
        viewPager = pager;
        if (pager != null) {
            pager.addOnPageChangeListener(pagerListener);
            // The pager needs an adapter by now, since populateTabStrip reads its count and
            // titles.
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        final PagerAdapter adapter = viewPager.getAdapter();
        // One listener serves every tab; it finds the tapped tab by identity.
        final OnClickListener tabClick = new TabClickListener();
        final int current = viewPager.getCurrentItem();
        for (int i = 0; i < adapter.getCount(); i++) {
            final View tab;
            if (tabStripBuilder != null) {
                // The strip is passed so the layout's own params resolve, but not attached, since
                // addView below attaches with equal-weight params.
                tab = LayoutInflater.from(getContext()).inflate(tabStripBuilder.getTabViewLayoutId(i), tabStrip, false);
                tabStripBuilder.setTabViewLayoutContent(tab, i, adapter.getPageTitle(i));
            } else {
                final TextView tv = new TextView(getContext());
                tv.setGravity(android.view.Gravity.CENTER);
                tv.setText(adapter.getPageTitle(i));
                tab = tv;
            }
            // Only a tab whose root is a TextView gets the colour; other custom layouts keep
            // theirs.
            if (TEXT_COLOR != 0 && tab instanceof TextView) {
                ((TextView) tab).setTextColor(TEXT_COLOR);
            }
            if (SELECTION_COLOR != 0) {
                // Only the pressed state has a drawable, so an unpressed tab shows no background.
                final StateListDrawable bkg = new StateListDrawable();
                bkg.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(SELECTION_COLOR));
                tab.setBackground(bkg);
            }
            tab.setOnClickListener(tabClick);
            // Marks the pager's current page so its tab starts selected.
            tab.setSelected(i == current);
            // Width 0 with weight 1 splits the row evenly: four tabs on 800px get 200px each.
            tabStrip.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        }
        // Places the indicator under the current page with no blend toward the next tab.
        tabStrip.onDragStateChange(current);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (viewPager != null) {
            // Scrolls the row to the current tab each time the layout is attached.
            scrollToTab(viewPager.getCurrentItem(), 0);
        }
    }

    /**
     * Tab 2 at left 400 with offset 0 and titleOffset 48 scrolls to 352; tab 0 with offset 0
     * scrolls to 0, flush left.
     */
    private void scrollToTab(final int tabIndex, final int positionOffset) {
        final View selected = tabStrip.getChildAt(tabIndex);
        // No tab at this index, as before tabs exist or past the last one: nothing scrolls.
        if (selected == null) {
            return;
        }
        int targetScrollX = selected.getLeft() + positionOffset;
        if (tabIndex > 0 || positionOffset > 0) {
            targetScrollX -= titleOffset;
        }
        scrollTo(targetScrollX, 0);
    }

    private final class PageListener implements ViewPager.OnPageChangeListener {
        /**
         * Last scroll state from the pager, read by onPageSelected to know whether onPageScrolled
         * is already moving the indicator.
         */
        private int scrollState;

        @Override
        public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
            final int tabStripChildCount = tabStrip.getChildCount();
            // Callbacks for pages without a tab are dropped, and then the outside listener does
            // not hear them either.
            if (position < 0 || position >= tabStripChildCount) {
                return;
            }
            tabStrip.onViewPagerPageChanged(position, positionOffset);
            final View selectedTitle = tabStrip.getChildAt(position);
            // Halfway (0.5) across a 200px tab adds 100px, so the row scrolls with the swipe.
            final int extraOffset = selectedTitle != null ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
            scrollToTab(position, extraOffset);
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(final int state) {
            scrollState = state;
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(final int position) {
            // While dragging or settling, onPageScrolled already moves the indicator; only an idle
            // selection jumps it here.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0);
            }
            // Exactly one tab, the new page's, ends up selected.
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                tabStrip.getChildAt(i).setSelected(position == i);
            }
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }
    }

    private final class TabClickListener implements OnClickListener {
        @Override
        public void onClick(final View v) {
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                if (v == tabStrip.getChildAt(i)) {
                    // Changing the page fires pagerListener, which updates the indicator and the
                    // selected tab.
                    viewPager.setCurrentItem(i, smoothScroll);
                    if (tabClickListener != null) {
                        tabClickListener.onClick(v);
                    }
                    // Stops at the first match; a view not found among the tabs changes nothing.
                    return;
                }
            }
        }
    }
}
