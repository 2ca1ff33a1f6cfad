/*
 * Checks that SlidingTabLayout builds one tab per ViewPager page and that clicking a tab selects
 * both the page and the tab. A three-page adapter of empty views is attached before the tabs are
 * linked to the pager.
 */
package common.customview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SlidingTabLayoutTest {

    @Test
    public void tabClickSelectsItsPage() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final ViewPager pager = new ViewPager(activity);
        // The adapter has three pages with the titles "tab0", "tab1" and "tab2", and each page is
        // an empty View.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                final View page = new View(activity);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return "tab" + position;
            }
        });
        final SlidingTabLayout tabs = new SlidingTabLayout(activity);
        final LinearLayout root = new LinearLayout(activity);
        root.addView(tabs);
        root.addView(pager);
        // Both views are put into the activity's content before setViewPager is called.
        activity.setContentView(root);
        tabs.setViewPager(pager);

        // Three adapter pages must give exactly three children in the tab strip.
        assertEquals(3, tabs.getTabStrip().getChildCount());
        // Index 2 is the last tab, so a selection that stayed on the first page would fail the
        // checks below.
        tabs.getTabAt(2).performClick();

        assertEquals(2, pager.getCurrentItem());
        // Both tabs are checked, so the assertions fail if selection is added to the new tab but
        // not cleared from the first one.
        assertTrue(tabs.getTabAt(2).isSelected());
        assertFalse(tabs.getTabAt(0).isSelected());
    }
}
