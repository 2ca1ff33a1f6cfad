/*
 * Shows two pages of liked contacts in a ViewPager under a sliding tab strip, with each tab
 * showing a counter held in ChatService. Each page is a LikesFragment. Page 0 binds a
 * ReceivedAdapter over IMWrapper's shared otherNames list, and page 1 binds a SentAdapter over
 * friendNames. Rows whose contact is unknown or stale trigger a background fetch, and its callback
 * refreshes the list. onCreate requests an initial page of names, and each fragment requests more
 * when scrolled to the end; results come back through refreshListener. A long press toggles an
 * edit mode shown by an edit bar. In edit mode a remove button drops a name, and the back key, a
 * pager scroll or a row click leave the mode.
 */
package live.aha.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.velbetro.sayhi.SwipeActionBarActivity;
import com.velbetro.sayhi.ChatService;
import com.velbetro.sayhi.IMWrapper;

import common.customview.MyViewHolder;
import common.customview.SlidingTabLayout;

import live.brainbattle.R;

import app.api.request.ZanTask;
import app.call.ui.ItemCallback;
import app.call.ui.SplitterDecoration;
import app.call.ui.UpdateListener;
import app.call.ui.VideoViewHolder;
import app.chat.Contact;
import app.renlarel.ChatListItemBinder;
import app.billing.ActivityNavigator;
import app.billing.ChatLauncher;
import theme.ThemeHelper;

public class LikesActivity extends SwipeActionBarActivity {

    /**
     * Kept so handleBackPress can reach the fragment currently shown by the pager.
     */
    LikesPagerAdapter pagerAdapter;
    ViewPager viewPager;
    SlidingTabLayout tabLayout;

    /**
     * Passed to fetchBuddiesLater by both adapters; only status 0 triggers a refresh, and other
     * statuses are ignored.
     */
    private ItemCallback likesListener = new ItemCallback() {
        @Override
        public void onItemSelected(int status, Contact contact) {
            if (status == 0) {
                // runOnUiThread runs the task at once when already on the UI thread and posts it
                // otherwise, so the refresh always touches views from the UI thread.
                runOnUiThread(new LikesRefreshTask(0, LikesActivity.this));
            }
        }
    };

    @Override
    public void onCreate(final Bundle icicle) {
        super.onCreate(icicle);


        setContentView(R.layout.activity_likes);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        viewPager = findViewById(R.id.viewpager);
        pagerAdapter = new LikesPagerAdapter(this);

        viewPager.setAdapter(pagerAdapter);
        tabLayout = findViewById(R.id.sliding_tabs);
        tabLayout.setCustomTabViewBuilder(new LikesTabViewBuilder());

        tabLayout.setViewPager(viewPager);
        // Must follow setViewPager, because it reads the tab views at indexes 0 and 1, which exist
        // only after the strip is built from the pager.
        updateTabTitles();

        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {


            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // Any scroll movement of the pager drops the current page out of edit mode; the
                // boolean result is ignored, and repeated calls during one swipe do nothing once
                // mode is 0.
                handleBackPress();
            }

            @Override
            public void onPageSelected(int position) {
                updateTabColors(position);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });


        // Initial load starting at offset 0; the result is delivered to refreshListener rather
        // than returned here.
        IMWrapper.getInstance().loadBuddyPage(this, 2, 0, refreshListener);

        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        nm.cancel(79799);


        getSharedPreferences("rxs", Context.MODE_PRIVATE).edit().remove("lZu").apply();


        // Colors the starting tab explicitly, since ViewPager does not call onPageSelected for the
        // page it opens on.
        updateTabColors(viewPager.getCurrentItem());
    }


    /**
     * Tab 0 shows ChatService.zodiacCount and tab 1 shows zodiacScore; the adapters call this
     * again after each removal so the decremented counter is displayed.
     */
    private void updateTabTitles() {
        TextView titleView0 = tabLayout.getTabAt(0).findViewById(R.id.tab_tv);
        titleView0.setText(String.valueOf(ChatService.zodiacCount));

        TextView titleView1 = tabLayout.getTabAt(1).findViewById(R.id.tab_tv);
        titleView1.setText(String.valueOf(ChatService.zodiacScore));
    }

    /**
     * Walks every tab in the strip, painting the selected one white and the rest with the disabled
     * color. For example, with selectedPos 1, tab 0 turns grey and tab 1 turns white.
     */
    private void updateTabColors(int selectedPos) {

        int i = 0;

        while (i < tabLayout.getTabStrip().getChildCount()) {
            final View tabView = tabLayout.getTabAt(i).findViewById(R.id.tab_tv);
            // Tabs without a tab_tv view are skipped; instanceof is already false for null, so the
            // null test only restates it.
            if (tabView != null && tabView instanceof TextView) {
                ((TextView) tabView).setTextColor(ContextCompat.getColor(this,
                        i == selectedPos ? android.R.color.white : R.color.tv_color_disable));
            }
            i++;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed only when it actually left edit mode; otherwise the default
        // handling, such as finishing the activity, runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && handleBackPress()) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                ActivityNavigator.finishWithTransition(this);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Define view pager adapter.
     */
    public final class LikesPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        /**
         * Null until the pager first calls setPrimaryItem; handleBackPress relies on its catch
         * block for that window.
         */
        private Fragment currentFragment;

        /**
         * @param fm the activity providing the fragment manager.
         */
        public LikesPagerAdapter(AppCompatActivity fm) {
            // Behavior 0 is FragmentPagerAdapter's BEHAVIOR_SET_USER_VISIBLE_HINT.
            super(fm.getSupportFragmentManager(), 0);
        }

        /**
         * Retain the last active fragment on UI.
         *
         * @param container container for pager.
         * @param position  position of the fragment in pager.
         * @param object    the fragment managed.
         */
        @Override
        public void setPrimaryItem(final ViewGroup container, final int position, final Object object) {
            // Only the field is updated here; the super call always runs so the fragment manager
            // still marks the primary page.
            if (currentFragment != object) {
                currentFragment = (Fragment) object;
            }
            super.setPrimaryItem(container, position, object);
        }

        /**
         * Get fragment at position.
         *
         * @param position The position of the fragment in pager.
         * @return Return a new LikesFragment instance at specified position.
         */
        @Override
        public Fragment getItem(final int position) {
            // Called only when the fragment manager holds no fragment for this slot; the position
            // travels in the arguments and decides in onViewCreated which adapter the fragment
            // gets.
            final Fragment mf = new LikesFragment();
            final Bundle b = new Bundle();
            b.putInt("live.10.dt", position);
            mf.setArguments(b);
            return mf;
        }

        /**
         * get total page count.
         *
         * @return number of pages
         */
        @Override
        public int getCount() {
            // Fixed at two pages, matching the two tab titles in updateTabTitles and the two
            // adapter classes.
            return 2;
        }


        @Override
        public CharSequence getPageTitle(final int position) {
            // Titles are empty because the tab views show an icon and a count instead of text from
            // the pager.
            return "";
        }

        /**
         * @return the current fragment on UI
         */
        public Fragment getCurrentFragment() {
            return currentFragment;
        }
    }


    public static class LikesFragment extends Fragment {

        /**
         * Stays -1 until onViewCreated has attached an adapter, so the scroll listener ignores
         * events that come before any adapter exists.
         */
        private int position = -1;
        @SuppressWarnings("rawtypes")
        private RecyclerView.Adapter adapter;
        private RecyclerView recyclerView;

        @Override
        public View onCreateView(final android.view.LayoutInflater inflater, final ViewGroup container,
                                 final Bundle savedInstanceState) {
            final View v = inflater.inflate(R.layout.fragment_more, container, false);
            recyclerView = (RecyclerView) v;
            // Orientation 1 is LinearLayoutManager.VERTICAL, and the items are not reversed.
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), 1, false));
            recyclerView.addItemDecoration(new SplitterDecoration(getActivity()));
            recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    if (position == -1) {
                        return;
                    }

                    final LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();

                    int visibleCount = llm.getChildCount();
                    int itemCount = llm.getItemCount();

                    int lastCompletelyVisibleItem = llm.findLastCompletelyVisibleItemPosition();

                    // An empty list does not page. A request is sent only when scrolling has
                    // stopped (state 0) and the last fully visible row is at most one short of the
                    // last item, loading from offset getItemCount().
                    if (visibleCount > 0) {
                        // load the next page once the list is scrolled to its end
                        if (newState == 0 && lastCompletelyVisibleItem >= itemCount - 1) {
                            // The page index is the first argument and the size of the shared list
                            // is the offset. With 20 names loaded, stopping at the last row
                            // requests names from offset 20. The request is repeated each time
                            // scrolling stops at the end.
                            IMWrapper.getInstance().loadBuddyPage(getActivity(), position, adapter.getItemCount(),
                                    ((LikesActivity) getActivity()).refreshListener);
                        }

                    }

                }
            });
            return v;
        }

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public void onViewCreated(final View view, final Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            // Falls back to page 0 when the argument is missing.
            final int pos = getArguments().getInt("live.10.dt", 0);


            // Each adapter is also stored on the activity, so firstAdapterOf and secondAdapterOf
            // return whichever instance the fragment last created.
            if (pos == 0) {
                final ReceivedAdapter adapter = new ReceivedAdapter((LikesActivity) getActivity());
                ((LikesActivity) getActivity()).receivedAdapter = adapter;
                this.adapter = adapter;
                recyclerView.setAdapter(adapter);
            } else {
                final SentAdapter adapter = new SentAdapter((LikesActivity) getActivity());
                ((LikesActivity) getActivity()).sentAdapter = adapter;
                this.adapter = adapter;
                recyclerView.setAdapter(adapter);
            }
            // Assigned after the adapter is set, which is what arms the scroll listener's paging
            // check.
            position = pos;

        }
    }


    // received
    static final class ReceivedAdapter extends RecyclerView.Adapter implements View.OnClickListener, View.OnLongClickListener {

        private final LikesActivity activity;
        private final LayoutInflater inflater;
        /**
         * 0 is the normal list and 1 is edit mode; edit mode also shows the activity's edit bar
         * for this page.
         */
        private int mode;
        private UpdateListener updateListener;

        ReceivedAdapter(LikesActivity a) {
            mode = 0;
            // The listener reads the activity field only when it fires, so it is safe that the
            // field is assigned a few lines later. Item type 0 posts an ActivityRunTask to the UI
            // thread.
            updateListener = new UpdateListener() {
                @Override
                public void onUpdate(int itemType, Object obj) {
                    if (itemType == 0) {
                        activity.runOnUiThread(new ActivityRunTask(0, ReceivedAdapter.this));
                    }
                }
            };
            activity = a;
            inflater = a.getLayoutInflater();

        }

        @Override
        public int getItemCount() {
            // Reads the shared list on every call, so the count follows any change made to
            // IMWrapper.otherNames; a null list counts as empty.
            return IMWrapper.getInstance().otherNames == null ? 0 : IMWrapper.getInstance().otherNames.size();
        }

        /**
         * Shows or hides the edit bar for page 0 and rebinds every row so each one picks up the
         * new mode.
         */
        final void setMode(int mode) {
            this.mode = mode;
            if (mode == 0) {
                activity.showEditBar(0, false);
            } else {
                activity.showEditBar(0, true);
            }
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder vh0, int position) {
            MyViewHolder vh = (MyViewHolder) vh0;
            VideoViewHolder lvh = (VideoViewHolder) vh.vh;
            // The row's adapter position is stored as its tag; onClick reads it back to find the
            // name.
            vh.itemView.setTag(position);
            String hi_3_no = IMWrapper.getInstance().otherNames.get(position);

            Contact c = IMWrapper.getBuddyByHiNo(activity, hi_3_no);

            // A fetch is queued when the contact is not cached or needs refreshing, and
            // likesListener refreshes the list once the data arrives.
            boolean needNetwork = c == null || c.needsRefresh();
            if (needNetwork) {
                IMWrapper.getInstance().fetchBuddiesLater(activity, hi_3_no, activity.likesListener);
            }
            // The overlay receives the position tag only while in edit mode.
            if (mode == 1) {
                lvh.overlay.setTag(position);
            }
            if (c != null) {
                ChatListItemBinder.bindItem(activity, c, lvh, ChatListItemBinder.modeFirst, mode, updateListener);
            } else {
                // An unknown name is bound through a placeholder Contact built from the name
                // alone, so the row renders before its details arrive.
                ChatListItemBinder.bindItem(activity, new Contact(1, hi_3_no, ""), lvh, ChatListItemBinder.modeFirst, mode, updateListener);
            }
        }

        @Override
        public void onClick(View view0) {
            // The tag is the adapter position stored at bind time, so it indexes otherNames
            // directly.
            int tag = (Integer) view0.getTag();
            int id = view0.getId();
            if (id == R.id.bt_remove) {
                String hi_3_no = IMWrapper.getInstance().otherNames.get(tag);
                // The server-side removal runs on ChatService's executor, while the local list,
                // the rows and the counter are updated at once without waiting for it.
                ChatService.executor.execute(new ZanTask(1, activity, hi_3_no));
                IMWrapper.getInstance().otherNames.remove(tag);
                notifyItemRemoved(tag);
                notifyDataSetChanged();
                // The counter is never decremented below zero.
                if (ChatService.zodiacCount > 0) {
                    --ChatService.zodiacCount;
                }
                activity.updateTabTitles();
            } else {
                // In edit mode, a plain row click only leaves edit mode instead of opening the
                // chat.
                if (mode == 1) {
                    setMode(0);
                } else {
                    String hi_3_no = IMWrapper.getInstance().otherNames.get(tag);
                    ChatLauncher.openChat(activity, 1, hi_3_no);
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View root = inflater.inflate(R.layout.sub_select_child, parent, false);
            MyViewHolder vh0 = new MyViewHolder(root);
            // Click handling is wired on both the overlay and the row root, and both go through
            // onClick, which tells them apart by view id.
            VideoViewHolder lvh = ChatListItemBinder.createHolder((ViewGroup) root, true);
            lvh.overlay.setOnClickListener(this);
            vh0.vh = lvh;
            root.setOnLongClickListener(this);
            root.setBackgroundResource(R.drawable.bkg_lv_selected);
            root.setOnClickListener(this);
            return vh0;
        }

        @Override
        public boolean onLongClick(View v) {
            Vibrator vib = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            // The pattern waits 100 ms and then vibrates 80 ms, and -1 means it plays once without
            // repeating.
            vib.vibrate(new long[]{100, 80}, -1);

            // Toggles between mode 0 and mode 1 on every long press, anywhere in the list.
            if (mode == 0) {
                setMode(1);
            } else {
                setMode(0);
            }
            notifyDataSetChanged();
            // Returning true consumes the long press, so the ordinary click does not fire as well.
            return true;
        }
    }

    // sent
    static final class SentAdapter extends RecyclerView.Adapter implements View.OnClickListener, View.OnLongClickListener {
        private final LikesActivity activity;
        private final LayoutInflater inflater;
        private int mode;
        private UpdateListener updateListener;


        /**
         * Mirrors ReceivedAdapter, but for page 1. It reads friendNames, sends ZanTask with 0,
         * decrements zodiacScore, toggles edit bar 1 and refreshes through a ViewRefreshTask.
         */
        SentAdapter(LikesActivity a) {
            mode = 0;
            updateListener = new UpdateListener() {
                @Override
                public void onUpdate(int itemType, Object obj) {
                    if (itemType == 0) {
                        activity.runOnUiThread(new ViewRefreshTask(0, SentAdapter.this));
                    }
                }
            };
            activity = a;
            inflater = a.getLayoutInflater();

        }

        @Override
        public int getItemCount() {
            // A null friendNames list counts as empty.
            return IMWrapper.getInstance().friendNames == null ? 0 : IMWrapper.getInstance().friendNames.size();
        }

        final void setMode(int mode) {
            this.mode = mode;
            if (mode == 0) {
                activity.showEditBar(1, false);
            } else {
                activity.showEditBar(1, true);
            }
            notifyDataSetChanged();

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder vh0, int position) {
            MyViewHolder vh = (MyViewHolder) vh0;
            VideoViewHolder lvh = (VideoViewHolder) vh.vh;
            vh.itemView.setTag(position);
            String hi_3_no = IMWrapper.getInstance().friendNames.get(position);
            Contact c = IMWrapper.getBuddyByHiNo(activity, hi_3_no);
            if (mode == 1) {
                lvh.overlay.setTag(position);
            }

            boolean needNetwork = c == null || c.needsRefresh();
            if (needNetwork) {
                // Shares the activity's likesListener with the other page, so a fetched contact
                // refreshes through the same path on both pages.
                IMWrapper.getInstance().fetchBuddiesLater(activity, hi_3_no, activity.likesListener);
            }

            if (c != null) {
                ChatListItemBinder.bindItem(activity, c, lvh, ChatListItemBinder.modeFirst, mode, updateListener);
            } else {
                ChatListItemBinder.bindItem(activity, new Contact(1, hi_3_no, ""), lvh, ChatListItemBinder.modeFirst, mode, updateListener);
            }

        }

        @Override
        public void onClick(View view0) {


            int tag = (Integer) view0.getTag();
            int id = view0.getId();
            if (id == R.id.bt_remove) {
                String hi_3_no = IMWrapper.getInstance().friendNames.get(tag);
                // The removal task runs in the background before the name is dropped locally, as
                // on the received page.
                ChatService.executor.execute(new ZanTask(0, activity, hi_3_no));

                IMWrapper.getInstance().friendNames.remove(tag);
                notifyItemRemoved(tag);
                notifyDataSetChanged();
                // The zodiacScore counter shown on tab 1 is never decremented below zero.
                if (ChatService.zodiacScore > 0) {
                    --ChatService.zodiacScore;
                }
                activity.updateTabTitles();
            } else {
                if (mode == 1) {
                    setMode(0);
                } else {
                    String hi_3_no = IMWrapper.getInstance().friendNames.get(tag);
                    ChatLauncher.openChat(activity, 1, hi_3_no);
                }
            }

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View root = inflater.inflate(R.layout.sub_select_child, parent, false);
            MyViewHolder vh0 = new MyViewHolder(root);

            VideoViewHolder lvh = ChatListItemBinder.createHolder((ViewGroup) root, true);
            vh0.vh = lvh;
            root.setOnLongClickListener(this);
            lvh.overlay.setOnClickListener(this);

            root.setBackgroundResource(R.drawable.bkg_lv_selected);
            // Only sent-page rows get the theme color applied to their root view.
            ThemeHelper.applyViewColor(root);
            root.setOnClickListener(this);
            return vh0;
        }

        @Override
        public boolean onLongClick(View v) {
            Vibrator vib = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            vib.vibrate(new long[]{100, 80}, -1);
            if (mode == 0) {
                setMode(1);
            } else {
                setMode(0);
            }
            notifyDataSetChanged();
            return true;
        }
    }

    /**
     * Receives each loaded page of names; item type 0 hands the payload to a LikesCountTask on the
     * UI thread.
     */
    private final UpdateListener refreshListener = new UpdateListener() {
        @Override
        public void onUpdate(int itemType, Object obj) {
            if (itemType == 0) {
                runOnUiThread(new LikesCountTask(LikesActivity.this, 0, obj));
            }
        }
    };
    /**
     * Set by LikesFragment.onViewCreated, so it is null until that page's view has been created.
     */
    private ReceivedAdapter receivedAdapter;
    private SentAdapter sentAdapter;

    /**
     * Package-level accessors for the adapters that the fragments registered on this activity.
     */
    static ReceivedAdapter firstAdapterOf(LikesActivity activity) {
        return activity.receivedAdapter;
    }

    static SentAdapter secondAdapterOf(LikesActivity activity) {
        return activity.sentAdapter;
    }


    /**
     * Returns true only when the visible page was in edit mode and has been switched back to
     * normal. Any exception is printed and treated as not handled, for example before the pager
     * has set a current fragment.
     */
    public final boolean handleBackPress() {
        try {
            switch (((LikesFragment) pagerAdapter.getCurrentFragment()).position) {
                case 0:
                    ReceivedAdapter r_a = (ReceivedAdapter) ((LikesFragment) pagerAdapter.getCurrentFragment()).adapter;

                    if (r_a.mode == 1) {
                        r_a.setMode(0);
                        return true;
                    }
                    break;
                case 1:
                    SentAdapter s_a = (SentAdapter) ((LikesFragment) pagerAdapter.getCurrentFragment()).adapter;
                    if (s_a.mode == 1) {
                        s_a.setMode(0);
                        return true;
                    }
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }


    // animate views

    public final void showEditBar(int pos, boolean show) {
        // The edit bar does not exist until it is first shown; inflating the stub puts layout_edit
        // in its place, so later lookups find it by id.
        View vEdit = findViewById(R.id.layout_edit);


        if (show) {
            // Page 0 gets the received icon and title, and any other page gets the sent ones.
            int drawableId = pos == 0 ? R.drawable.tab_like_received : R.drawable.tab_like_sent;
            int titleRes = pos == 0 ? R.string.likes_received : R.string.likes_sent;

            if (vEdit == null) {
                ViewStub stub = findViewById(R.id.stub_edit_history);
                vEdit = stub.inflate();
                // The extra button of the inflated bar is hidden once, when the bar is first
                // created.
                vEdit.findViewById(R.id.bt_edit_more).setVisibility(View.GONE);
            }
            View vDivider = vEdit.findViewById(R.id.iv_divider);
            // The divider is painted with a fixed ARGB color integer.
            vDivider.setBackgroundColor(-8089453);

            Animation set = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);

            vEdit.findViewById(R.id.iv_edit).setBackgroundResource(drawableId);
            ((TextView) vEdit.findViewById(R.id.tv_edit_title)).setText(titleRes);

            vEdit.setVisibility(View.VISIBLE);
            vEdit.startAnimation(set);
        } else {

            Animation set = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
            // The bar is set to GONE first and then given the fade-out animation.
            vEdit.setVisibility(View.GONE);
            vEdit.startAnimation(set);
        }
    }


}
