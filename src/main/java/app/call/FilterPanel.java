/*
 * Builds the effects panel: a sliding tab strip over a ViewPager whose pages are grids of effect
 * cells, with tab icons for filters, frames and animations. FilterPagerAdapter creates each page's
 * RecyclerView once and gives it an EffectAdapter whose type is the page position; items load
 * through FilterListRequest, and refreshes are posted with runOnUiThread. Taps go to
 * FilterItemHolder, which moves the adapter's highlight and, when the host is not MainActivity,
 * passes the choice to the CallScreen's call controller or chat panel. Opening and closing the
 * panel also swaps the filter button's visibility and the call's mute state.
 */
package app.call;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import common.customview.SlidingTabLayout;

import app.call.ui.CallScreen;
import app.call.ui.UpdateListener;

import app.api.request.FilterListRequest;
import app.billing.AppUtil;
import app.buddy.AppPrefs;
import app.chat.EffectItem;
import app.chat.Event;
import android.util.SparseArray;
import app.ui.UiTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import live.brainbattle.MainActivity;
import live.brainbattle.R;

import org.json.JSONObject;

public final class FilterPanel {
    /**
     * Any host that is not a MainActivity must be a CallScreen, since several paths cast it
     * without checking.
     */
    private final Activity activity;
    /**
     * Panel root, found by id or inflated from its stub; isVisible and toggleFilters read its
     * visibility.
     */
    private View filterLayout;
    /**
     * True gives three pages and a visible tab strip; false gives only page 0, a hidden strip, and
     * closing by tapping the panel.
     */
    private final boolean fullMode;
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Adapter for one page; type is the page position and chooses layout, binding and click
     * handling. For type 2, mode 0 lists items, and mode 1 lists selectedEffect's frameNames after
     * a back cell at position 0.
     */
    final class EffectAdapter extends RecyclerView.Adapter<FilterItemHolder> {
        private final Activity activity;
        private List<EffectItem> items;
        private final GridLayoutManager layoutManager;
        private final LayoutInflater inflater;
        private final int type;

        /**
         * Highlighted cell for type 0 (selectedIndex) and type 1 (secondaryIndex); -1 means none
         * until the load callback sets them.
         */
        private int selectedIndex = -1;
        private int secondaryIndex = -1;
        /**
         * Handed to every icon load; code 0 posts a full refresh to the UI thread, and other codes
         * are ignored.
         */
        private final UpdateListener updateListener = new UpdateListener() {
            @Override
            public final void onUpdate(int code, Object data) {
                if (code == 0) {
                    EffectAdapter.getActivity(EffectAdapter.this).runOnUiThread(new DeferredAdapterRefreshTask(EffectAdapter.this));
                }
            }
        };

        /**
         * Read only for type 2; showFrames sets it to 1 and resetMode sets it back to 0.
         */
        private int mode = 0;
        private EffectItem selectedEffect;
        private List<String> frameNames;

        /**
         * Items come through the loadEffects callback; until it stores them, getItemCount returns
         * 0.
         */
        public EffectAdapter(Activity context, int type, GridLayoutManager layoutManager) {
            activity = context;
            this.layoutManager = layoutManager;
            inflater = context.getLayoutInflater();
            this.type = type;

            FilterListRequest.loadEffects(type, context, new UpdateListener() {
                @Override
                public void onUpdate(int status, Object data) {
                    if (status == 0) {
                        items = (List) data;

                        if (type == 0) {
                            int size = items.size();
                            // The saved key for type 0 is cached under "0". A key that matches no
                            // item leaves selectedIndex at -1. With no saved key the highlight
                            // defaults to 1, the first cell after the random-pick cell at 0.
                            String value = AppPrefs.loadJsonCache(context).optString(String.valueOf(0), null);
                            if (value != null) {
                                for (int i = 0; i < size; ++i) {
                                    if (items.get(i).getKey().equals(value)) {
                                        selectedIndex = i;
                                        break;
                                    }
                                }
                            } else {
                                selectedIndex = 1;
                            }

                        } else if (type == 1) {
                            int size = items.size();
                            // Same lookup under "1". The default of 0 is a position that binding
                            // never highlights, so no frame appears selected.
                            String value = AppPrefs.loadJsonCache(context).optString(String.valueOf(1), null);
                            if (value != null) {
                                for (int i = 0; i < size; ++i) {
                                    if (items.get(i).getKey().equals(value)) {
                                        secondaryIndex = i;
                                        break;
                                    }
                                }
                            } else {
                                secondaryIndex = 0;
                            }

                        } else if (type == 2) {
                            // items was already stored above; type 2 keeps no saved selection.
                            items = (List) data;
                        }

                        // Notifying through runOnUiThread keeps the refresh on the UI thread,
                        // whichever thread delivered the result.
                        activity.runOnUiThread(new AdapterRefreshTask(EffectAdapter.this));
                    }
                }
            });

            final boolean[] used = new boolean[getItemCount()];
            Arrays.fill(used, false);
        }

        @Override
        public int getItemCount() {
            // Frame mode counts the back cell plus each frame: 6 frame names give 7 cells.
            // showFrames stores frameNames before mode becomes 1.
            if (type == 2 && mode == 1) {
                return frameNames.size() + 1;

            } else {
                return items == null ? 0 : items.size();
            }
        }

        @Override
        public int getItemViewType(final int position) {
            // For type 2 the view type is the mode, so onCreateViewHolder sizes cells per mode;
            // the other types have a single view type.
            if (type == 2) {
                return mode;

            } else {
                return 0;
            }
        }

        @Override
        public void onBindViewHolder(FilterItemHolder holder, final int position) {
            if (type == 0) {
                EffectItem item = items.get(position);
                ImageView iv = FilterItemHolder.getIcon(holder);
                FilterItemHolder.getLabel(holder).setText(item.getLabel(FilterPanel.getActivity(FilterPanel.this)));
                item.setIcon(activity, iv, updateListener);

                // Both branches set the background because holders are recycled; only the cell at
                // selectedIndex keeps the selection drawable.
                if (selectedIndex == position) {
                    FilterItemHolder.getIcon(holder).setBackgroundResource(R.drawable.bkg_filter_sel);
                } else {
                    FilterItemHolder.getIcon(holder).setBackgroundResource(R.drawable.transparent);
                }

            } else if (type == 1) {
                EffectItem item = items.get(position);
                ImageView iv = FilterItemHolder.getIcon(holder);
                item.setIcon(activity, iv, updateListener);

                // Position 0 is never highlighted, even when secondaryIndex is 0.
                if (position == 0 || secondaryIndex != position) {
                    FilterItemHolder.getIcon(holder).setBackgroundResource(R.drawable.transparent);
                } else {
                    FilterItemHolder.getIcon(holder).setBackgroundResource(R.drawable.bkg_filter_sel);
                }

            } else if (type == 2) {
                if (mode == 0) {
                    EffectItem item = items.get(position);
                    ImageView iv = FilterItemHolder.getIcon(holder);
                    item.setIcon(activity, iv, updateListener);

                } else {
                    // In frame mode the first cell is the back button
                    if (position == 0) {
                        FilterItemHolder.getIcon(holder).setImageResource(R.drawable.bt_back);
                    } else {
                        // Position 3 shows frameNames[2], since position 0 is the back cell.
                        String filename = frameNames.get(position - 1);
                        selectedEffect.setScaledIcon(FilterPanel.getActivity(FilterPanel.this), FilterItemHolder.getIcon(holder), filename, updateListener);
                    }
                }
            }
        }

        @Override
        public FilterItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            FilterItemHolder holder = null;

            // Only type 0 cells get a label; the other types use the frame layout with an icon
            // alone, so their label stays null.
            if (type == 0) {
                View layoutView = inflater.inflate(R.layout.sub_effect_filter_item, parent, false);
                holder = new FilterItemHolder(this, layoutView);
                FilterItemHolder.setIcon(holder, (ImageView) layoutView.findViewById(R.id.iv));
                FilterItemHolder.setLabel(holder, (TextView) layoutView.findViewById(R.id.tv));

            } else if (type == 1) {
                View layoutView = inflater.inflate(R.layout.sub_effect_frame_item, parent, false);
                holder = new FilterItemHolder(this, layoutView);
                FilterItemHolder.setIcon(holder, (ImageView) layoutView.findViewById(R.id.iv));

            } else if (type == 2) {
                View layoutView = inflater.inflate(R.layout.sub_effect_frame_item, parent, false);
                holder = new FilterItemHolder(this, layoutView);
                FilterItemHolder.setIcon(holder, (ImageView) layoutView.findViewById(R.id.iv));

                if (viewType == 0) {
                    // Width is a quarter of the screen width and height is two thirds of that: a
                    // screen 1080 px wide gives cells of 270 by 180.
                    int w = AppUtil.getScreenWidth(FilterPanel.getActivity(FilterPanel.this)) >> 2;
                    int h = (w << 1) / 3;
                    ViewGroup.LayoutParams params = FilterItemHolder.getIcon(holder).getLayoutParams();
                    params.width = w;
                    params.height = h;
                    FilterItemHolder.getIcon(holder).setLayoutParams(params);
                } else {
                    // Frame cells are a fixed 50 dp square.
                    int mf = AppUtil.dpToPx(FilterPanel.getActivity(FilterPanel.this), 50);
                    ViewGroup.LayoutParams params = FilterItemHolder.getIcon(holder).getLayoutParams();
                    params.height = mf;
                    params.width = mf;
                    FilterItemHolder.getIcon(holder).setLayoutParams(params);
                }

            } else {
                View layoutView = inflater.inflate(R.layout.sub_effect_frame_item, parent, false);
                holder = new FilterItemHolder(this, layoutView);
                FilterItemHolder.setIcon(holder, (ImageView) layoutView.findViewById(R.id.iv));
            }

            // Each holder is its own click listener, so every tap goes through
            // FilterItemHolder.onClick.
            holder.itemView.setOnClickListener(holder);
            return holder;
        }

        /**
         * Posted by showFrames through DispatchTask type 0. It switches the grid to 5 columns,
         * rebinds every cell and scrolls to the top; an exception is only printed.
         */
        public static void resetLayout(EffectAdapter a) {
            try {
                a.layoutManager.setSpanCount(5);
                a.notifyDataSetChanged();
                a.layoutManager.scrollToPosition(0);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Called from the downloadAnimations callback. All state is set before the relayout is
         * posted, so getItemCount and binding see the new frames.
         */
        public void showFrames(EffectItem item, List<String> frameNames) {
            selectedEffect = item;
            this.frameNames = frameNames;
            mode = 1;
            FilterPanel.getActivity(FilterPanel.this).runOnUiThread(new DispatchTask(0, this));
        }

        static EffectItem getSelectedEffect(EffectAdapter a) {
            return a.selectedEffect;
        }

        static int getMode(EffectAdapter a) {
            return a.mode;
        }

        static List getFrameNames(EffectAdapter a) {
            return a.frameNames;
        }

        static Activity getActivity(EffectAdapter a) {
            return a.activity;
        }

        static GridLayoutManager getLayoutManager(EffectAdapter a) {
            return a.layoutManager;
        }

        static List getItems(EffectAdapter a) {
            return a.items;
        }

        static int getType(EffectAdapter a) {
            return a.type;
        }

        static void resetMode(EffectAdapter a) {
            a.mode = 0;
        }

        static void setItems(EffectAdapter a, List items) {
            a.items = items;
        }

        static void setSelectedIndex(EffectAdapter a, int selectedIndex) {
            a.selectedIndex = selectedIndex;
        }

        static void setSecondaryIndex(EffectAdapter a, int secondaryIndex) {
            a.secondaryIndex = secondaryIndex;
        }
    }

    /**
     * Holder for one cell; after construction, onCreateViewHolder fills in icon and, for type 0,
     * label.
     */
    private final class FilterItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final EffectAdapter adapter;
        private ImageView icon;
        private TextView label;

        public FilterItemHolder(EffectAdapter adapter, View itemView) {
            super(itemView);
            this.adapter = adapter;
        }

        @Override
        public void onClick(final View v) {
            int index = getAdapterPosition();

            // A holder with no current adapter position reports -1, and such taps are dropped.
            if (index == -1) {
                return;
            }

            if (EffectAdapter.getType(adapter) == 0) {
                EffectItem effect;

                // Position 0 applies a random filter
                if (index == 0) {
                    // Position 0 picks a random item: Math.random times count yields 0 to count
                    // minus 1, and 0 is moved to 1 so the random cell never picks itself. With 10
                    // items, a draw of 0.05 gives 0 and then 1; a draw of 0.42 gives 4.
                    int count = adapter.getItemCount();
                    int rdIndex = (int) (Math.random() * count);

                    if (rdIndex == 0) {
                        rdIndex += 1;
                    } else if (rdIndex == count) {
                        rdIndex -= 1;
                    }

                    effect = (EffectItem) EffectAdapter.getItems(adapter).get(rdIndex);

                } else {
                    effect = (EffectItem) EffectAdapter.getItems(adapter).get(index);
                }

                // The highlight goes to the tapped cell, so the random cell stays highlighted
                // rather than the drawn item.
                EffectAdapter.setSelectedIndex(adapter, index);

                // Only a call host passes the effect to the call controller; in MainActivity the
                // tap changes just the highlight.
                if (!(getActivity(FilterPanel.this) instanceof MainActivity)) {
                    ((CallScreen) getActivity(FilterPanel.this)).getCallController().setRemoteVideo(false, effect);
                }

                // A full refresh rebinds both the old and the new highlighted cell.
                adapter.notifyDataSetChanged();

            } else if (EffectAdapter.getType(adapter) == 1) {
                // Tapping position 0 stores 0, which binding never highlights, yet items[0] is
                // still passed to the controller.
                EffectAdapter.setSecondaryIndex(adapter, index);

                EffectItem frame = (EffectItem) EffectAdapter.getItems(adapter).get(index);
                if (!(getActivity(FilterPanel.this) instanceof MainActivity)) {
                    ((CallScreen) getActivity(FilterPanel.this)).getCallController().setRemoteVideo(false, frame);
                }

                adapter.notifyDataSetChanged();

            } else if (EffectAdapter.getType(adapter) == 2) {
                // In mode 0 a tap downloads the tapped item's animation files. Only status 0 calls
                // showFrames; otherwise the grid stays as it was.
                if (EffectAdapter.getMode(adapter) == 0) {
                    final EffectItem item = (EffectItem) EffectAdapter.getItems(adapter).get(index);
                    item.downloadAnimations(getActivity(FilterPanel.this), new UpdateListener() {
                        @Override
                        @SuppressWarnings("unchecked")
                        public void onUpdate(int status, Object data) {
                            if (status == 0) {
                                List<String> files = (List<String>) data;
                                FilterItemHolder.getAdapter(FilterItemHolder.this).showFrames(item, files);
                            }
                        }
                    });

                } else {
                    if (index == 0) {
                        // Back cell: leaves frame mode and restores the 4 columns the page was
                        // created with.
                        EffectAdapter.resetMode(adapter);
                        EffectAdapter.getLayoutManager(adapter).setSpanCount(4);
                        adapter.notifyDataSetChanged();

                    } else {
                        // index minus one skips the back cell.
                        String filename = (String) EffectAdapter.getFrameNames(adapter).get(index - 1);
                        EffectItem selected = EffectAdapter.getSelectedEffect(adapter);
                        Activity activity = getActivity(FilterPanel.this);
                        // The frame goes to a UiTask on the UI thread; inside a call it is also
                        // sent through the chat panel as an event.
                        activity.runOnUiThread(new UiTask(selected, activity, filename, 1));

                        if (!(getActivity(FilterPanel.this) instanceof MainActivity)) {
                            JSONObject packet = new JSONObject();

                            try {
                                JSONObject gt = new JSONObject();
                                // gt maps "2" to the effect key and file name joined by an
                                // underscore, so "glow" and "f1.png" give "glow_f1.png".
                                String value = EffectAdapter.getSelectedEffect(adapter).getKey() + "_" + filename;
                                gt.put(String.valueOf(2), value);
                                packet.put("e", "aha");
                                packet.put("k", "effect");
                                packet.put("gt", gt);
                                Event event = Event.fromJson(packet);
                                ((CallScreen) getActivity(FilterPanel.this)).getChatPanel().sendPacket(event);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }

        static ImageView getIcon(FilterItemHolder a) {
            return a.icon;
        }

        static EffectAdapter getAdapter(FilterItemHolder a) {
            return a.adapter;
        }

        static TextView getLabel(FilterItemHolder a) {
            return a.label;
        }

        static void setIcon(FilterItemHolder a, ImageView icon) {
            a.icon = icon;
        }

        static void setLabel(FilterItemHolder a, TextView label) {
            a.label = label;
        }
    }

    /**
     * Each page's RecyclerView is built once and kept in recyclerViews. destroyItem only detaches
     * it, so its adapter, items and highlight survive paging away.
     */
    private final class FilterPagerAdapter extends PagerAdapter {
        private final SparseArray<RecyclerView> recyclerViews = new SparseArray<>();
        private final Activity activity;

        public FilterPagerAdapter(Activity activity) {
            this.activity = activity;
        }

        @Override
        public int getCount() {
            // Full mode shows three pages; otherwise only page 0.
            return FilterPanel.isFullMode(FilterPanel.this) ? 3 : 1;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as its key object.
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            RecyclerView rclView = (RecyclerView) recyclerViews.get(position, null);

            if (rclView == null) {
                rclView = new RecyclerView(activity, null);
                rclView.setVerticalFadingEdgeEnabled(true);
                int columns = 5;

                // The third page starts with 4 columns; showFrames switches it to 5 and the back
                // cell returns it to 4.
                if (position == 2) {
                    columns = 4;
                }

                GridLayoutManager layoutManager = new GridLayoutManager(activity, columns);
                rclView.setLayoutManager(layoutManager);
                rclView.setAdapter(new EffectAdapter(activity, position, layoutManager));
                recyclerViews.put(position, rclView);
            }

            container.addView(rclView);
            return rclView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Builds and shows the panel, storing status as fullMode. The activity's layout must hold the
     * tab strip, the view pager and either the inflated panel or its stub.
     */
    public FilterPanel(Activity context, boolean status) {
        new ArrayList<>(10);
        new SparseArray<>(20);
        activity = context;
        fullMode = status;

        // One of the two must exist, or the lookup, cast or inflate throws.
        filterLayout = context.findViewById(R.id.filter_layout);
        if (filterLayout == null) {
            filterLayout = ((ViewStub) context.findViewById(R.id.stub_filter)).inflate();
        }

        SlidingTabLayout slidingTabLayout = (SlidingTabLayout) context.findViewById(R.id.filter_sliding_tabs);
        int indiColor = 0xFF00BB88;
        slidingTabLayout.setSelectedIndicatorColors(indiColor);
        ViewPager viewPager = (ViewPager) context.findViewById(R.id.filter_viewpager);
        viewPager.setAdapter(new FilterPagerAdapter(context));

        tabLayout = slidingTabLayout;
        if (!(context instanceof MainActivity)) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) tabLayout.getLayoutParams();
            params.bottomMargin = - AppUtil.dpToPx(context, 20);
            tabLayout.setLayoutParams(params);
        }

        this.viewPager = viewPager;
        // Each tab shows one icon chosen by position; the tab layout differs between MainActivity
        // and a call screen.
        tabLayout.setCustomTabViewBuilder(new SlidingTabLayout.TabStripBuilder() {
            @Override
            public void setTabViewLayoutContent(View view, int position, CharSequence title) {
                ImageView iv = view.findViewById(R.id.tab_iv);
                iv.setFocusableInTouchMode(true);
                iv.setFocusable(true);

                switch (position) {
                    case 0:
                        iv.setImageResource(R.drawable.tab_effect_filter);
                        break;

                    case 1:
                        iv.setImageResource(R.drawable.tab_effect_frame);
                        break;

                    case 2:
                        iv.setImageResource(R.drawable.tab_effect_anim);
                        break;
                }
            }

            @Override
            public int getTabViewLayoutId(int position) {
                if (getActivity(FilterPanel.this) instanceof MainActivity) {
                    return R.layout.fragment_main_tab_img_view;

                } else {
                    return R.layout.fragment_main_tab_img_view_for_call;
                }
            }
        });

        tabLayout.setViewPager(viewPager);
        tabLayout.setFocusableInTouchMode(true);
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Moves focus to the tab of the page just selected, keeping tab focus in step with
                // swipes.
                getTabLayout(FilterPanel.this).getTabAt(position).requestFocus();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        tabLayout.getTabAt(0).requestFocus();

        // Mutes before the visibility check, so the call is muted even when the panel was already
        // showing.
        if (!(context instanceof MainActivity)) {
            ((CallScreen) context).getCallController().setMuted(true);
        }

        // Opens the panel only when it is hidden, so a layout left visible is not closed here.
        if (!isVisible()) {
            toggleFilters();
        }

        filterLayout.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));

        // Without full mode the strip is hidden, and a tap on the panel background closes it.
        if (!status) {
            tabLayout.setVisibility(View.GONE);
            filterLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    toggleFilters();
                }
            });
        }
    }

    public boolean isVisible() {
        return filterLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Flips the panel. Opening hides the filter button, mutes the call, refocuses the current
     * page's tab and fades in; closing shows the button and unmutes. A FloatingActionButton uses
     * its own hide and show, and any other view uses its visibility; R.id.bt_filter must exist.
     */
    public void toggleFilters() {
        if (!isVisible()) {
            filterLayout.setVisibility(View.VISIBLE);
            View filterButton = activity.findViewById(R.id.bt_filter);

            if (filterButton instanceof FloatingActionButton) {
                ((FloatingActionButton) filterButton).hide();

            } else {
                filterButton.setVisibility(View.INVISIBLE);
            }

            if (!(activity instanceof MainActivity)) {
                ((CallScreen) activity).getCallController().setMuted(true);
            }
            tabLayout.getTabAt(viewPager.getCurrentItem()).requestFocus();
            filterLayout.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));

        } else {
            filterLayout.setVisibility(View.GONE);
            View filterButton = activity.findViewById(R.id.bt_filter);

            if (filterButton instanceof FloatingActionButton) {
                ((FloatingActionButton) filterButton).show();

            } else {
                filterButton.setVisibility(View.VISIBLE);
            }

            if (!(activity instanceof MainActivity)) {
                ((CallScreen) activity).getCallController().setMuted(false);
            }
        }
    }

    static Activity getActivity(FilterPanel panel) {
        return panel.activity;
    }

    static boolean isFullMode(FilterPanel panel) {
        return panel.fullMode;
    }

    static SlidingTabLayout getTabLayout(FilterPanel panel) {
        return panel.tabLayout;
    }
}
