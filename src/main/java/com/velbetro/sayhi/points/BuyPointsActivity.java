/*
 * Hosts a two-page points screen: one tab buys point packs through BillingManager and the other is
 * an offer wall backed by OfferCache. The activity owns the pager, the sliding tabs and the
 * BillingManager, and shows the balance from BuddyStore.latestSeq as the action bar subtitle. It
 * listens for one broadcast action while started. PointsFragment rebinds on EventBus IntValue
 * events. OfferWallFragment starts an OfferLoader whose response is merged into the static
 * OfferCache.items list, and then rebinds on the UI thread. Offer icons come from a memory cache,
 * a file cache or a queued download.
 */
package com.velbetro.sayhi.points;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import app.billing.ActivityNavigator;
import app.billing.AppUtil;
import app.billing.BillingManager;
import app.billing.IntValue;
import app.buddy.BuddyStore;
import app.buddy.CdnConfig;
import app.call.ui.SplitterDecoration;
import app.call.ui.UpdateListener;
import app.request.ActionTask;
import app.request.ConnectionChecker;

import com.velbetro.sayhi.ChatService;
import com.velbetro.sayhi.SwipeActionBarActivity;
import com.velbetro.sayhi.profile.ProfileLoadTask;

import common.customview.SlidingTabLayout;

import live.brainbattle.R;
import live.brainbattle.TrackingInstant;

import logging.Logger;

import offers.OfferCache;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

import tasks.LoadTask;

import theme.ThemeHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class BuyPointsActivity extends SwipeActionBarActivity {

    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;
    private BillingManager pointsManager;
    /**
     * Set true in onResume and false in onPause; pointsReceiver drops broadcasts while it is
     * false. It starts true, so a broadcast before the first onResume is still handled.
     */
    boolean mResumed = true;

    /**
     * Turns the label at position white and gives every other TextView tab the disabled color;
     * tabs that are not TextViews are skipped. Example: position 1 gives tab 0 disabled and tab 1
     * white.
     */
    private void updateTabColors(final int position) {
        for (int i = 0; i < tabLayout.getTabStrip().getChildCount(); i++) {
            View _view = this.tabLayout.getTabAt(i);
            if (_view != null && _view instanceof TextView) {
                ((TextView) _view).setTextColor(
                        ContextCompat.getColor(this, (i== position) ? android.R.color.white:R.color.tv_color_disable));
            }
        }
    }

    @Override
    protected final void onActivityResult(int requestCode, int responseCode, Intent intent) {
        // The balance subtitle is refreshed after any returned activity, whatever the request or
        // result code; any exception is logged, not thrown.
        super.onActivityResult(requestCode, responseCode, intent);
        try {
            getSupportActionBar().setSubtitle(getString(R.string.you_have_points_now, String.valueOf(BuddyStore.latestSeq)));
        } catch (Exception e) {
            Logger.error("BuyPointsActivity", "ERROR in BuyPoints onActResult!!", e);
        }
    }

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.inflate2(this, R.layout.buy_points);

        // Kept in a field so PointsFragment can reach it through getPointsManager when it builds
        // its adapter.
        this.pointsManager = BillingManager.getInstance(this);

        viewPager = findViewById(R.id.viewpager);
        final TabPagerAdapter adapter = new TabPagerAdapter();
        viewPager.setAdapter(adapter);

        tabLayout = findViewById(R.id.sliding_tabs);
        tabLayout.setCustomTabViewBuilder(new TabStyleBuilder());
        tabLayout.setViewPager(viewPager);
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                //nothing
            }

            @Override public void onPageScrollStateChanged(int state) {
                //nothing
            }

            // Each page change recolors the tabs and rebuilds the options menu.
            @Override public void onPageSelected(int position) {
                updateTabColors(position);
                invalidateOptionsMenu();
            }
        });
        // The page listener fires only on changes, so the starting page is colored here.
        updateTabColors(viewPager.getCurrentItem());
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The home button finishes through ActivityNavigator's transition instead of the default
        // up handling.
        if (item.getItemId() == android.R.id.home) {
            ActivityNavigator.finishWithTransition(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected final void onPause() {
        super.onPause();
        mResumed = false;

    }

    @Override
    protected final void onRestart() {
        super.onRestart();
        // Shows the balance when returning from the stopped state; unlike onStart, it applies no
        // check for a negative value.
        getSupportActionBar().setSubtitle(getString(R.string.you_have_points_now,
                String.valueOf(BuddyStore.latestSeq)));
    }

    @Override
    protected final void onResume() {
        mResumed = true;
        super.onResume();
    }


    @Override
    protected final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

    }

    @Override
    protected final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    /**
     * Built in the constructor with the single action pointsReceiver checks, and used when
     * registering in onStart.
     */
    private final IntentFilter filter;

    public BuyPointsActivity() {
        this.filter = new IntentFilter();
        this.filter.addAction("live.10.emsg");

    }


    @Override
    protected final void onStart() {
        super.onStart();
        // Registered as not exported, so broadcasts from other apps are not delivered; paired with
        // unregisterReceiver in onStop.
        ContextCompat.registerReceiver(this, this.pointsReceiver, this.filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        int i = BuddyStore.latestSeq;
        // A negative balance is not shown, and the subtitle keeps its previous text.
        if (i > -1) {
            getSupportActionBar().setSubtitle(getString(R.string.you_have_points_now,
                    String.valueOf(i)));
        }
    }

    @Override
    protected final void onStop() {
        super.onStop();
        unregisterReceiver(this.pointsReceiver);
        // Any BuddyStore waiting dialog is closed whenever the screen stops.
        BuddyStore.dismissWaitingDialog();
    }




    /**
     * Two fixed pages: position 0 is the points store and every other position is the offer wall.
     */
    public final class TabPagerAdapter extends FragmentPagerAdapter {
        private final BuyPointsActivity activity;

        public TabPagerAdapter() {
            // 1 is FragmentPagerAdapter's BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so only the
            // visible page's fragment reaches the resumed state.
            super(getSupportFragmentManager(), 1);
            this.activity = BuyPointsActivity.this;
        }

        private Fragment currentFragment;

        @Override
        public void setPrimaryItem(final ViewGroup container, final int position, final Object object) {
            // Records the fragment the pager currently shows; super still runs on every call.
            if (this.currentFragment != object) {
                this.currentFragment = ((Fragment) object);
            }
            super.setPrimaryItem(container, position, object);
        }

        @Override
        public final Fragment getItem(int position) {

            if (position == 0) {
                // FragmentPagerAdapter looks up an existing fragment by position first, so getItem
                // runs only when the fragment manager holds none for that page.
                PointsFragment pf = new PointsFragment();
                Bundle args = new Bundle();
                pf.setArguments(args);
                return pf;
            }
            return new OfferWallFragment();
        }

        @Override
        public final int getCount() {
            return 2;
        }

        @Override
        public final CharSequence getPageTitle(final int position) {
            // Titles are uppercased with the default locale: the store string at position 0 and
            // the buy points string for any other position.
            final Locale l = Locale.getDefault();
            if (position == 0) {
                return this.activity.getString(R.string.store).toUpperCase(l);
            }
            return this.activity.getString(R.string.buy_points).toUpperCase(l);
        }

    }


    /**
     * Lists the point packs under a balance header and reacts to IntValue events on the default
     * EventBus while the fragment is started.
     */
    public static class PointsFragment extends Fragment {
        private RecyclerView recyclerView;
        public PointsAdapter adapter;

        @Override
        public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final View view = inflater.inflate(R.layout.fragment_more, container, false);
            // The layout's root is cast straight to RecyclerView, so fragment_more must have a
            // RecyclerView as its root.
            recyclerView = (RecyclerView) view;
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.addItemDecoration(new SplitterDecoration(getActivity()));
            return view;
        }

        @Override
        public final void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            BuyPointsActivity activity = (BuyPointsActivity) getActivity();
            // Passing true adds the balance header row at position 0.
            adapter = new PointsAdapter(getActivity(), BuyPointsActivity.getPointsManager(activity), true);
            recyclerView.setAdapter(adapter);
        }

        @Override
        public final void onStart() {
            super.onStart();

            // Paired with unregister in onStop, so events arrive only between onStart and onStop.
            EventBus.getDefault().register(this);
        }

        @Override
        public final void onStop() {
            super.onStop();
            EventBus.getDefault().unregister(this);
        }
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(IntValue state) {
            try {
                if (state.value == 0) {
                    if (adapter != null) {
                        adapter.refresh();
                    }
                } else if (state.value == 1) {
                    AppUtil.showLongToast(
                            getActivity(),
                            R.string.error_try_later
                    );
                } else if (state.value == 2) {
                    ((BuyPointsActivity) getActivity())
                            .getSupportActionBar()
                            .setSubtitle(getString(R.string.you_have_points_now,
                                    String.valueOf(BuddyStore.latestSeq)));
                    if (adapter != null) {
                        adapter.refresh();
                    }
                }
            } catch (Exception e) {
                //nothing
            }
        }
    }


    /**
     * Handles only the filter's action and only while resumed. When the int extra is 127, it
     * closes BuddyStore's waiting dialog and shows the try-later toast. A missing extra reads as
     * -1 and is ignored. On any exception, the waiting dialog is dismissed and the error logged.
     */
    private final BroadcastReceiver pointsReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if (action.equals("live.10.emsg")) {
                    if (!mResumed) {
                        return;
                    }
                    int dt = intent.getIntExtra("live.10.dt", -1);
                    if (dt == 127) {
                        BuddyStore.dismissWaitingDialog();
                        AppUtil.showLongToast(BuyPointsActivity.this, R.string.error_try_later);
                    }
                }
            } catch (Exception e) {
                BuddyStore.dismissWaitingDialog();
                Logger.error("BuyPointsActivity", "ERROR in onReceive", e);
            }
        }
    };

    /////////////////////////////////////////////////////////////////////////////////

    private static BillingManager getPointsManager(BuyPointsActivity activity) {
        // Static accessor that lets the nested PointsFragment read the activity's private
        // BillingManager.
        return activity.pointsManager;
    }

    /**
     * Shows OfferCache.items in a RecyclerView inside a SwipeRefreshLayout. Creating an
     * OfferLoader starts the offer load. The static accessors below let AdapterRefreshRunnable and
     * RefreshRunnable reach the private adapter, callback and refresh layout.
     */
    public static class OfferWallFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
        private SwipeRefreshLayout refreshLayout;

        private OfferAdapter adapter;
        public final static int DEFAULT_TYPE = 0;

        @Override
        public final void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // The constructor starts the load itself, so the instance is not kept; the response
            // reaches the adapter later through AdapterRefreshRunnable, which catches any
            // exception.
            new OfferLoader();

            // In this layout the SwipeRefreshLayout carries the id progressbar.
            refreshLayout = getView().findViewById(R.id.progressbar);
            RecyclerView recyclerView = getView().findViewById(R.id.list);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.addItemDecoration(new SplitterDecoration(getContext()));
            recyclerView.setAdapter(adapter = new OfferAdapter(getActivity()));
            refreshLayout.setOnRefreshListener(this);

        }

        @Override
        public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return ThemeHelper.inflateThemed((AppCompatActivity) getActivity(), R.layout.fragment_offer_wall, false);
        }

        static OfferAdapter getAdapter(OfferWallFragment fragment) {
            return fragment.adapter;
        }

        static UpdateListener getCallback(OfferWallFragment fragment) {
            return fragment.callback;
        }

        static SwipeRefreshLayout getRefreshLayout(OfferWallFragment fragment) {
            return fragment.refreshLayout;
        }

        @Override
        public final void onRefresh() {
            // Pull-to-refresh only hides the spinner; it does not start a new OfferLoader.
            refreshLayout.setRefreshing(false);
        }

        /**
         * Binds OfferCache.items by position. Every row shares this adapter as its click listener
         * and finds its offer through the position stored in its tag.
         */
        final class OfferAdapter extends RecyclerView.Adapter<OfferViewHolder> implements View.OnClickListener {
            private final LayoutInflater inflater;
            private final Activity activity;

            OfferAdapter(FragmentActivity activity) {
                this.activity = activity;
                inflater = activity.getLayoutInflater();
                // With stable ids turned on, getItemId returns the position itself as the id.
                setHasStableIds(true);
            }

            @Override
            public final long getItemId(int position) {
                return position;
            }

            @Override
            public final OfferViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                final ViewGroup cell = (ViewGroup) this.inflater.inflate(R.layout.offer_wall_sub_item, parent, false);
                final OfferViewHolder vh = new OfferViewHolder(cell);
                cell.setOnClickListener(this);
                return vh;
            }

            @Override
            public final void onBindViewHolder(final OfferViewHolder holder, final int position) {
                OfferCache.OfferItem item = OfferCache.items.get(position);
                holder.titleView.setText(item.title);
                // Descriptions get an (AD) prefix and points a P suffix, e.g. 50 points show as
                // 50P.
                holder.descriptionView.setText("(AD)" + item.description);
                // The tag carries the position for onClick and is rewritten on every bind, because
                // holders are recycled.
                holder.itemView.setTag(position);
                holder.pointsView.setText(item.points+"P");
                Activity act = activity;
                ImageView iconView = holder.iconView;
                // The same fragment callback serves both load paths; on success it posts
                // RefreshRunnable, which rebinds the whole list.
                UpdateListener listener = OfferWallFragment.getCallback(OfferWallFragment.this);
                // The cache key is used both for the memory cache and as the file name in
                // CdnConfig.fallbackBaseUrl.
                String key = AppUtil.md5Hex(item.imageKey);
                // memory cache first, then the file cache, else download
                Bitmap bitmap = TrackingInstant.getBitmap(key);
                if (bitmap != null) {
                    iconView.setImageBitmap(bitmap);
                } else {
                    File file = new File(CdnConfig.fallbackBaseUrl, key);
                    if (file.exists()) {
                        // A cached file is loaded by a ProfileLoadTask on ChatService.executor,
                        // which reports to listener under the same key.
                        ChatService.executor.execute(new ProfileLoadTask(1, file, listener, key));
                    } else {
                        // Clears the recycled holder's previous bitmap before the download is
                        // queued.
                        iconView.setImageBitmap(null);
                        TrackingInstant.queueFetchOnce(act, item.imageKey, listener);
                    }
                }
            }


            @Override
            public final void onClick(View v) {
                int position = (int) v.getTag();
                // Opens the offer URL with ACTION_VIEW; a missing handler or an out-of-range
                // position is caught and printed.
                try {
                    Intent in = new Intent(Intent.ACTION_VIEW);
                    in.setData(Uri.parse(OfferCache.items.get(position).url));
                    activity.startActivity(in);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public final int getItemCount() {
                // Zero rows until a load has assigned OfferCache.items.
                return OfferCache.items==null ? 0 : OfferCache.items.size();
            }
        }

        private static final class OfferViewHolder extends RecyclerView.ViewHolder {

            TextView pointsView;
            TextView titleView;
            TextView descriptionView;
            ImageView iconView;

            public OfferViewHolder(ViewGroup itemView) {
                super(itemView);
                pointsView = itemView.findViewById(R.id.tv_points);
                titleView = itemView.findViewById(R.id.tv_title);
                descriptionView = itemView.findViewById(R.id.tv_description);
                iconView = itemView.findViewById(R.id.iv);
            }
        }


        /**
         * Constructing an OfferLoader checks the connection and, if that passes, runs a LoadTask
         * on BuddyStore.executor. The result returns through OfferResponseCallback into
         * handleResponse. items collects the offers from this one response.
         */
        final class OfferLoader {
            private ArrayList items = null;

            OfferLoader() {
                FragmentActivity activity = getActivity();
                UpdateListener callback = new OfferResponseCallback(this, activity);
                // When checkPreconditions returns false, nothing is loaded; the callback is passed
                // to it as well.
                if(ConnectionChecker.checkPreconditions(activity, callback)) {
                    BuddyStore.executor.execute(new LoadTask(activity, 2, callback));
                }
            }

            /**
             * Only result code 0 is parsed. Parallel arrays d (ids), d2 (points) and d3 (titles)
             * are read at the same index. Offers whose id is an installed plugin are skipped, and
             * the rest are inserted at the front, so ids a, b, c with b installed give items c, a.
             * Any parse error is printed and ends processing.
             */
            public static void handleResponse(OfferLoader loader, final Activity activity, int resultCode, final Object result)  {
                loader.getClass();
                if (resultCode == 0) {
                    try{
                        JSONObject jo = ((JSONObject) result);
                        JSONArray ja = jo.getJSONArray("d");// id
                        JSONArray ja2 = jo.getJSONArray("d2");//points
                        JSONArray ja3 = jo.getJSONArray("d3");//title
                        int len = ja.length();
                        // An empty id array means no merge and no UI refresh.
                        if (len != 0) {
                            for (int i = 0; i < len; i++) {
                                String id = ja.getString(i);
                                if (BuddyStore.isPluginInstalled(activity, id)) {
                                    continue;
                                }
                                // The offer URL is a fixed base with the id appended.
                                String url = "https://offers.example/" + id;
                                OfferCache.OfferItem item = new OfferCache.OfferItem(activity, id, ja3.getString(i), url, ja2.getInt(i));
                                if (loader.items == null) {
                                    loader.items = new ArrayList();
                                }
                                loader.items.add(0, item);
                            }

                            // On the first load the cache takes the loader's list, which is still
                            // null when every offer was skipped.
                            if (OfferCache.items == null) {
                                OfferCache.items = loader.items;
                            } else if(loader.items != null) {
                                for(OfferCache.OfferItem newItem : (ArrayList<OfferCache.OfferItem>)loader.items) {
                                    // On later loads, each new offer not already found by indexOf
                                    // (equals) goes to the front, e.g. cache [x] and new items [c,
                                    // a] give [a, c, x].
                                    int idx = OfferCache.items.indexOf(newItem);
                                    if (idx==-1) {
                                        OfferCache.items.add(0, newItem);
                                    }
                                }
                            }
                            // The adapter refresh must run on the UI thread; it goes through the
                            // fragment's current activity, not the captured one.
                            loader.outerFragment().getActivity().runOnUiThread(new AdapterRefreshRunnable(loader));

                        }
                    }catch (Exception int_e) {
                        int_e.printStackTrace();
                    }
                }
            }

            /**
             * Gives code outside this inner class a reference to the enclosing fragment.
             */
            OfferWallFragment outerFragment() {
                return OfferWallFragment.this;
            }
        }

        /**
         * Image-load listener shared by all offer rows: 0 posts RefreshRunnable to the UI thread,
         * 103 shows the not-connected toast and 19235 the network-not-available toast; other codes
         * are ignored.
         */
        private final UpdateListener callback = new UpdateListener() {
            @Override
            public final void onUpdate(int rc, Object obj) {
                if (rc == 0) {
                    getActivity().runOnUiThread(new RefreshRunnable(OfferWallFragment.this));
                } else if (rc == 103) {
                    AppUtil.showLongToast(getActivity(), R.string.error_not_connected);
                } else if (rc == 19235) {
                    AppUtil.showLongToast(getActivity(), R.string.error_network_not_available);
                }
            }
        };
    }

    /**
     * Lists five point packs from parallel label and product-id arrays, optionally after a header
     * row that shows the balance. A click maps its row back to a product id and starts
     * BillingManager's purchase flow.
     */
    public static final class PointsAdapter extends RecyclerView.Adapter<PointsViewHolder>
            implements PointsViewHolder.ItemClickListener {

        private final LayoutInflater inflater;
        private String[] mLabels;
        private String[] mProductIds;
        private final Activity activity;
        private final BillingManager pointsManager;
        private final boolean showHeader;
        public PointsAdapter(Activity activity, BillingManager pointsManager, boolean showHeader) {
            this.activity = activity;
            this.inflater = LayoutInflater.from(activity);
            this.pointsManager = pointsManager;
            this.showHeader = showHeader;
            loadItems(activity);
        }

        /**
         * mLabels and mProductIds must keep the same length and order, since index i of one
         * matches index i of the other.
         */
        private void loadItems(Activity activity) {
            mLabels = new String[] {activity.getString(R.string.aha_points_500),
                    activity.getString(R.string.aha_points_1000),
                    activity.getString(R.string.aha_points_5000),
                    activity.getString(R.string.aha_points_10000),
                    activity.getString(R.string.aha_points_50000)
            };
            mProductIds = new String[] {"aha.500",
                    "aha.1k",
                    "aha.5k",
                    "aha.10k",
                    "aha.50k"};
        }

        /**
         * Makes the fade-in on a discount row run only on the first such bind of this adapter.
         */
        private boolean firstBind = true;

        @Override
        public final PointsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            PointsViewHolder vh;
            // Type 0 is the header and gets a null click listener; every other type is a
            // selectable row wired to onItemClick.
            if (viewType == 0) {
                View view = this.inflater.inflate(R.layout.sub_buy_points_header, parent, false);
                vh = new PointsViewHolder(view, null);
            } else {
                final View view;
                if (viewType == 1) {
                    view = this.inflater.inflate(R.layout.sub_buy_points_discount, parent, false);
                } else {
                    view = this.inflater.inflate(R.layout.sub_buy_points_item, parent, false);
                }
                view.setBackgroundResource(R.drawable.bkg_lv_selected);
                vh = new PointsViewHolder(view, this);
            }
            return vh;
        }

        @Override
        public final void onBindViewHolder(PointsViewHolder vh, int position) {
            int viewType = getItemViewType(position);
            if (viewType == 0) {
                vh.titleView.setText(activity.getString(R.string.you_have_points_now,
                        String.valueOf(BuddyStore.latestSeq)));
            } else {
                // The header shifts rows by one: with the header, position 3 maps to pack index 2.
                int i = showHeader ? position - 1 : position;
                vh.titleView.setText(mLabels[i]);
                // The price line appears only once BillingManager holds product info for that id;
                // otherwise it is removed from the layout.
                if (BillingManager.productInfos.containsKey(mProductIds[i])) {
                    BillingManager.ProductInfo info = BillingManager.productInfos.get(mProductIds[i]);
                    vh.subtitleView.setText(info.priceInfo);
                    vh.subtitleView.setVisibility(View.VISIBLE);
                } else {
                    vh.subtitleView.setVisibility(View.GONE);
                }
                if (viewType == 1) {
                    vh.subtitleView.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,0,0);
                    vh.itemView.findViewById(R.id.tv_200_bonus).setVisibility(View.INVISIBLE);
                    View itemView = vh.itemView;
                    try {
                        // The first bind fades in android.R.id.custom over 300 ms after a 300 ms
                        // offset, then posts an ActionTask 800 ms later; exceptions are printed.
                        if (firstBind) {
                            firstBind = false;
                            View view = itemView.findViewById(android.R.id.custom);
                            AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
                            animation.setStartOffset(300);
                            animation.setDuration(300);
                            view.startAnimation(animation);
                            view.postDelayed(new ActionTask(this, 4, view), 800);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Pack 0 gets no badge (0 clears the drawable); packs 1 to 3 get the 15, 25
                    // and 35 percent drawables, and any higher index gets 45.
                    int icon;
                    if (i == 0) {
                        icon = 0;
                    } else if (i == 1) {
                        icon = R.drawable.discount_15_off;
                    } else if (i == 2) {
                        icon = R.drawable.discount_25_off;
                    } else if (i == 3) {
                        icon = R.drawable.discount_35_off;
                    } else {
                        icon = R.drawable.discount_45_off;
                    }
                    vh.subtitleView.setCompoundDrawablesRelativeWithIntrinsicBounds(icon,0,0,0);
                }
            }
        }

        @Override
        public final int getItemCount() {
            // With the header, five packs give six rows.
            return this.showHeader ? mLabels.length + 1: mLabels.length;
        }

        public final void onItemClick(int position) {
            // With a header, position 0 maps to -1, the header row, which starts no purchase.
            int i = this.showHeader ? position - 1 : position;
            if (i == -1) {
                return;
            }
            String productId = mProductIds[i];
            pointsManager.launchBillingFlow(activity, productId);
        }

        @Override
        public final int getItemViewType(int i) {
            // Only type 0 (the header at position 0) and type 2 (a pack row) are returned.
            if (this.showHeader) {
                return (i == 0) ? 0 : 2;
            }
            return 2;
        }

        public final void refresh() {
            // Reloads labels and ids when the first id equals BillingManager.ahaSkus[0], then
            // always rebinds every row so prices and the balance are read again.
            if (mProductIds[0].equals(BillingManager.ahaSkus[0])) {
                loadItems(activity);
            }
            notifyDataSetChanged();
        }

        /**
         * Static helper that plays R.anim.shake on a view; errors while loading or starting it are
         * printed.
         */
        public static void shakeView(PointsAdapter pAdapter, View view) {
            try {
                Animation shake = AnimationUtils.loadAnimation(pAdapter.activity, R.anim.shake);
                view.startAnimation(shake);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Holds a row's text1 and text2 views and forwards row clicks to the adapter.
     */
    private static final class PointsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final TextView titleView;
        public final TextView subtitleView;
        private final ItemClickListener clickListener;

        public PointsViewHolder(View view, ItemClickListener listener) {
            super(view);
            titleView = view.findViewById(android.R.id.text1);
            subtitleView = view.findViewById(android.R.id.text2);
            clickListener = listener;
            view.setOnClickListener(this);
        }

        @Override
        public final void onClick(View v) {
            // Header holders have a null listener, so their clicks do nothing; for other rows the
            // listener is cast to PointsAdapter, because ItemClickListener declares no methods.
            if (clickListener != null) {
                int pos = getAdapterPosition();
                // Ignores clicks while the holder has no adapter position, such as during a
                // removal animation.
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                ((PointsAdapter) clickListener).onItemClick(pos);
            }
        }

        /**
         * An interface with no methods; PointsAdapter implements it, and onClick casts back to
         * PointsAdapter.
         */
        public interface ItemClickListener {
        }


    }


}
