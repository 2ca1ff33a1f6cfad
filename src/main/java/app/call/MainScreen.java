/*
 * Drives the main screen of MainActivity. The constructor lays views out under the status bar,
 * binds a three-page ViewPager (history, chats, hot list) to a SlidingTabLayout inside a
 * sliding-up panel, and attaches panel, page and button listeners. Expanding the panel tints the
 * status bar, shows the button and points the panel's scroll tracking at the current page's view;
 * collapsing clears the tint and leaves edit mode. Static helpers take a MainScreen and are called
 * from outside, several posting work to the UI thread. editMenu exists only after showEditBar has
 * shown the bar, and setEditCallback relies on it.
 */
package app.call;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.velbetro.sayhi.ChatService;
import com.velbetro.sayhi.IMWrapper;
import com.velbetro.sayhi.profile.MyProfileActivity;

import common.customview.CustomAlertBuilderNew;
import common.customview.NewMsgDrawable;
import common.customview.SlidingTabLayout;

import live.aha.activity.AddBuddyActivity;
import live.brainbattle.MainActivity;
import live.brainbattle.R;
import live.brainbattle.RankListActivity;
import live.brainbattle.SelectBuddyActivity;

import app.buddy.BuddyStore;
import app.call.ui.PlayerControls;
import app.dialog.BuyPointsClickListener;
import app.dialog.ContactClickListener;
import app.renlarel.InterstitialAdManager;
import app.listing.ChatsFragment;
import app.listing.HistoryFragment;
import app.listing.HotListFragment;
import app.recycler.TabPagerAdapter;
import app.billing.ActivityNavigator;
import app.billing.AppUtil;

public final class MainScreen implements View.OnClickListener {
    private final MainActivity activity;
    private final TabPagerAdapter pagerAdapter;
    private SlidingUpPanelLayout slidingLayout;
    private SlidingTabLayout tabLayout;
    /**
     * Placeholder view that handleMessage(1) hides once the tab bar is restored.
     */
    private final View tmpView;
    private ViewPager viewPager;
    /**
     * Stays null until showEditBar is called with expanded true; setEditCallback dereferences it
     * without a check.
     */
    private PopupMenu editMenu;

    public MainScreen(MainActivity mainActivity) {
        // Content is drawn beneath a transparent status bar, so the steps below push the views
        // down by the measured status bar height.
        AppUtil.setTransparentStatusBar(mainActivity);
        mainActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View bottomContainer = mainActivity.findViewById(R.id.main_bottom_container);
        ViewGroup.MarginLayoutParams containerParams = (ViewGroup.MarginLayoutParams) bottomContainer.getLayoutParams();

        int statusBarHeightPx;
        try {
            // A resource id of 0 means the platform dimension was not found and gives a height of
            // 0; only a thrown exception uses the 25 dp fallback.
            int resId = mainActivity.getResources().getIdentifier(
                    "status_bar_height", "dimen", "android");
            statusBarHeightPx = (resId > 0)
                    ? mainActivity.getResources().getDimensionPixelSize(resId)
                    : 0;

        } catch (Exception unused) {
            // Fall back to the usual status bar height
            statusBarHeightPx = AppUtil.dpToPx(mainActivity, 25);

        }

        // The same height is used three times (top margin of the bottom container, height of the
        // color strip, top padding of the cover) so all three line up under the status bar.
        containerParams.topMargin = statusBarHeightPx;
        bottomContainer.setLayoutParams(containerParams);

        View statusBarView = mainActivity.findViewById(R.id.status_color_view);
        ViewGroup.LayoutParams statusBarParams = statusBarView.getLayoutParams();
        statusBarParams.height = statusBarHeightPx;
        statusBarView.setLayoutParams(statusBarParams);

        mainActivity.findViewById(R.id.cover).setPadding(
                0, statusBarHeightPx, 0, 0);

        this.activity = mainActivity;
        this.slidingLayout = (SlidingUpPanelLayout) mainActivity.findViewById(
                R.id.sliding_layout);
        this.tabLayout = (SlidingTabLayout) mainActivity.findViewById(
                R.id.sliding_tabs);
        this.tmpView = mainActivity.findViewById(R.id.tv_tmp);
        mainActivity.findViewById(R.id.iv_avatar).setOnClickListener(this);
        this.tabLayout.setCustomTabViewBuilder(new TabViewBuilder());
        // One indicator color per tab, the same three values showEditBar uses as the tint for
        // positions 0, 1 and 2.
        this.tabLayout.setSelectedIndicatorColors(
                -22476, -11881135, -40080);
        this.viewPager = mainActivity.findViewById(R.id.viewpager);
        this.pagerAdapter = new TabPagerAdapter(mainActivity);
        // The saved position is read before the adapter is attached, then given to the tab strip
        // and the pager so both start on the same page before setViewPager binds them.
        int pos = this.pagerAdapter.getCurrentPosition();
        this.tabLayout.getTabStrip().onDragStateChange(pos);
        this.viewPager.setAdapter(this.pagerAdapter);
        this.viewPager.setCurrentItem(pos);
        this.tabLayout.setViewPager(this.viewPager);
        FloatingActionButton fab = (FloatingActionButton) mainActivity.findViewById(R.id.fab);
        fab.post(new FabAnimateRunnable(fab));
        this.slidingLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            // Read once when the listener is created; used for the solid expanded tint and for the
            // fade in onPanelSlide.
            final int primaryColor = ContextCompat.getColor(MainScreen.getActivity(MainScreen.this), R.color.colorPrimary);
            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                SlidingTabLayout tabs;
                boolean shouldScroll;
                SlidingUpPanelLayout.PanelState collapsed = SlidingUpPanelLayout.PanelState.COLLAPSED;
                if (newState.equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
                    tabs = MainScreen.getTabLayout(MainScreen.this);
                    shouldScroll = true;
                } else {
                    tabs = MainScreen.getTabLayout(MainScreen.this);
                    shouldScroll = false;
                }
                // Tab changes scroll smoothly only while the panel is expanded; every other state
                // jumps straight to the page.
                tabs.setViewPagerSmoothScroll(shouldScroll);
                if (newState.equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
                    // The fragment for the current page is fetched through instantiateItem and its
                    // view handed to the panel, so drags on the panel follow that page's list.
                    View contentView = ((Fragment) MainScreen.getPagerAdapter(MainScreen.this).instantiateItem(MainScreen.getViewPager(MainScreen.this), MainScreen.getViewPager(MainScreen.this).getCurrentItem())).getView();
                    MainScreen.this.slidingLayout.setScrollableView(contentView);
                    MainScreen.getActivity(MainScreen.this).getWindow().setStatusBarColor(primaryColor);
                    fab.show();

                } else if (newState.equals(collapsed)) {
                    // Color 0 is fully transparent, returning the status bar to its see-through
                    // look while collapsed.
                    MainScreen.getActivity(MainScreen.this).getWindow().setStatusBarColor(0);
                    MainScreen.this.exitEditMode();

                }
                // The button hides whenever the panel leaves EXPANDED, so after the initial posted
                // hide it is visible only while expanded.
                if (previousState.equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
                    fab.hide();

                } else if (previousState.equals(collapsed)) {

                }
            }

            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                // Fade the status bar color in as the panel slides up
                int alpha = Math.round(slideOffset * 255.0f);
                // The mask keeps the low 24 color bits of primaryColor and the computed alpha
                // replaces the top byte; at slideOffset 0.5 the alpha is round(127.5) = 128, a
                // half-opaque tint.
                MainScreen.getActivity(MainScreen.this).getWindow().setStatusBarColor((alpha << 24) | (primaryColor & 16777215));
            }
        });
        // Supplies scroll positions for the RecyclerView inside the current page, which the panel
        // needs to tell list scrolling from panel dragging.
        this.slidingLayout.setScrollableViewHelper(new ScrollingPanelHelper());
        this.tabLayout.setOnTabClickListener(new PanelExpandClickListener(this.slidingLayout));
        this.tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Any movement between pages ends edit mode on the current list.
                MainScreen.this.exitEditMode();
            }

            @Override
            public void onPageSelected(int pos) {
                // On each page change the panel's scrollable view is moved to the new page; only
                // the chats and hot-list adapters are refreshed, the history list is not.
                Fragment fragment = (Fragment) MainScreen.getPagerAdapter(MainScreen.this).instantiateItem(MainScreen.getViewPager(MainScreen.this), pos);
                View contentView = fragment.getView();
                MainScreen.this.slidingLayout.setScrollableView(contentView);
                if (fragment instanceof ChatsFragment) {
                    ((ChatsFragment) fragment).getAdapter().notifyDataSetChanged();

                } else if (fragment instanceof HotListFragment) {
                    ((HotListFragment) fragment).getAdapter().notifyDataSetChanged();

                }
            }
        });
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainScreen.getActivity(MainScreen.this), AddBuddyActivity.class);
                // Request code 1002 lets MainActivity recognise the result of this screen.
                MainScreen.getActivity(MainScreen.this).startActivityForResult(intent, 1002);
                ActivityNavigator.applyTransition(MainScreen.getActivity(MainScreen.this));
            }
        });
    }

    /**
     * Static accessors used by the anonymous listeners inside the constructor.
     */
    static MainActivity getActivity(MainScreen clickController) {
        return clickController.activity;
    }

    static TabPagerAdapter getPagerAdapter(MainScreen clickController) {
        return clickController.pagerAdapter;
    }

    static SlidingTabLayout getTabLayout(MainScreen clickController) {
        return clickController.tabLayout;
    }

    static ViewPager getViewPager(MainScreen clickController) {
        return clickController.viewPager;
    }

    /**
     * Needs editMenu, which exists only after showEditBar(…, true) has run at least once.
     */
    public static void setEditCallback(MainScreen clickController, PlayerControls playerControls) {
        clickController.editMenu.setOnMenuItemClickListener(new ItemHolderListener(playerControls));
        clickController.editMenu.show();
    }

    public static void updateTabBadge(final MainScreen clickController, int unreadCount) {
        clickController.getClass();
        try {
            // The badge is drawn on child 1 of tab 1's view; a count of 0 clears the background
            // instead of showing the drawable.
            NewMsgDrawable drawable = NewMsgDrawable.obtain(clickController.activity, unreadCount);
            ((ImageView) ((ViewGroup) clickController.tabLayout.getTabAt(1)).getChildAt(1)).setBackgroundDrawable(unreadCount == 0 ? null : drawable);
            // The visible list is refreshed as well, so its rows show the new unread state; any
            // failure here is printed and swallowed.
            Fragment fragment = clickController.pagerAdapter.currentFragment;
            if (fragment instanceof HotListFragment) {
                ((HotListFragment) fragment).getAdapter().notifyDataSetChanged();

            } else if (fragment instanceof ChatsFragment) {
                ((ChatsFragment) fragment).getAdapter().notifyDataSetChanged();

            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public static void refreshBadgeCount(final MainScreen clickController) {
        clickController.getClass();
        try {
            // The count is read from the content resolver on the calling thread, and only the view
            // update is posted to the UI thread.
            int buddyUnreadCount = BuddyStore.countUnread(clickController.activity.getContentResolver());
            clickController.activity.runOnUiThread(new Runnable() {
                public final void run() {
                    MainScreen.updateTabBadge(clickController, buddyUnreadCount);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onTabSelectedCallback(MainScreen clickController, int pos) {
        // Only position 0 posts work to the UI thread; every other position does nothing.
        if (pos == 0) {
            clickController.activity.runOnUiThread(new DispatchTask(1, clickController));

        } else {
            clickController.getClass();
        }
    }

    /**
     * Reply of the HP purchase started from the points dialog: on success the hearts are redrawn
     * on the UI thread.
     */
    public static void handleUpdate(MainScreen clickController, int status) {
        // Any status other than 0 leaves the display unchanged.
        if (status == 0) {
            clickController.activity.runOnUiThread(new DispatchTask(1, clickController));
        }
    }

    public static void showUnreadNotice(MainScreen clickController) {
        clickController.getClass();
        try {
            MainActivity mainActivity = clickController.activity;
            // Draws the heart rating into the activity's heartsView; exceptions are printed rather
            // than propagated.
            AvatarLoader.showHeartRating(mainActivity, mainActivity.heartsView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the pager position to that page's adapter: 0 history, 1 chats, 2 hot list, any other
     * value null. A cast failure, when currentFragment is not the expected type, is caught and
     * also returns null.
     */
    private PlayerControls getCurrentEditor() {
        try {
            int pos = this.pagerAdapter.getCurrentPosition();
            if (pos != 0) {
                if (pos == 1) {
                    return ((ChatsFragment) this.pagerAdapter.currentFragment).getAdapter();
                }
                if (pos != 2) {
                    return null;
                }
                return ((HotListFragment) this.pagerAdapter.currentFragment).getAdapter();
            }
            return ((HistoryFragment) this.pagerAdapter.currentFragment).getAdapter();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static LinearLayoutManager createLayoutManager() {
        NoScrollLinearLayoutManager noScrollLinearLayoutManager = new NoScrollLinearLayoutManager();
        noScrollLinearLayoutManager.requestLayout();
        return noScrollLinearLayoutManager;
    }

    /**
     * Shows the waiting-time notice with a button to recover HP for 100 points; the watch-video
     * option is offered only when an ad is already loaded, otherwise a reload is started for a
     * later attempt.
     */
    public final void showPointsDialog() {
        MainActivity mainActivity = this.activity;
        InterstitialAdManager helper = mainActivity.helper;
        CallbackForwarder callbackForwarder = new CallbackForwarder(this);
        CustomAlertBuilderNew customAlertBuilderNew = new CustomAlertBuilderNew(mainActivity, 0, R.layout.custom_alert_dialog_vertical_btn)
                .setTopIcon(R.drawable.img_points_big)
                .setBanner(R.drawable.alert_dialog_banner_bkg, R.drawable.alert_dialog_banner_img);
        int remainingSeconds = BuddyStore.getRemainingSeconds();
        // Waiting time as minutes with two decimal digits
        int minutes = remainingSeconds / 60;
        int hundredths = (remainingSeconds % 60) * 100 / 60;
        StringBuilder sb = new StringBuilder();
        if (minutes > 0) {
            sb.append(minutes);
        } else {
            sb.append("0");
        }
        if (hundredths != 0) {
            sb.append(".");
            if (hundredths < 10) {
                sb.append("0");
                sb.append(hundredths);
            } else {
                sb.append(hundredths);
            }
        }
        // The dialog is shown first so its reference can be passed to the button listeners set on
        // the next lines.
        AlertDialog dialog = customAlertBuilderNew.setTitle(R.string.notice).setCancelable(true).setMessage(mainActivity.getString(R.string.play_wait, String.valueOf(sb))).show();
        customAlertBuilderNew.setOnActionListener(mainActivity.getString(R.string.hp_recover_by_points, String.valueOf(100)), new BuyPointsClickListener(mainActivity, callbackForwarder, dialog));
        if (helper.isAdLoaded()) {
            customAlertBuilderNew.setOnActionCancelListener(R.string.view_video_hint, new ContactClickListener(helper, mainActivity, dialog));
        } else {
            helper.reload();
        }
    }

    /**
     * Returns true only when the current editor reports getPosition() 1 and is reset with
     * seekTo(0, 0); no editor, another value or an exception returns false.
     */
    public final boolean exitEditMode() {
        try {
            PlayerControls editor = getCurrentEditor();
            if (editor == null || editor.getPosition() != 1) {
                return false;
            }
            editor.seekTo(0, 0);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public final void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_points) {
            AvatarHelper.openBuyPoints(this.activity);
        } else if (id == R.id.iv_avatar) {
            MainActivity mainActivity = this.activity;
            Intent intent = new Intent(mainActivity, MyProfileActivity.class);
            // Request code 1000 marks the profile result for MainActivity.
            mainActivity.startActivityForResult(intent, 1000);
            ActivityNavigator.applyTransition(mainActivity);
        } else if (id == R.id.bt_start) {
            // A progress ratio of 1.0 or more starts matching; anything below opens the points
            // dialog instead.
            if (!(BuddyStore.getProgressRatio() < 1.0d)) {
                IMWrapper imWrapper = IMWrapper.getInstance();
                MainActivity mainActivity2 = this.activity;
                imWrapper.getClass();
                boolean isRemoteOnline = false;

                try {
                    // Matching needs a ready chat service; an exception counts as not ready, which
                    // shows a toast and stops.
                    isRemoteOnline = ChatService.getInstance(mainActivity2).isReady();

                } catch (Exception ie) {
                    ie.printStackTrace();
                }
                if (!isRemoteOnline) {
                    AppUtil.showLongToast(mainActivity2, R.string.error_try_later);
                    return;
                }
                CallLauncher.getInstance().startMatching(mainActivity2);
                return;
            }
            showPointsDialog();
        } else if (id == R.id.bt_start_buddy) {
            MainActivity mainActivity3 = this.activity;
            Intent intent2 = new Intent(mainActivity3, SelectBuddyActivity.class);
            mainActivity3.startActivity(intent2);
            ActivityNavigator.applyTransition(mainActivity3);
        } else if (id == R.id.bt_rank_list) {
            MainActivity mainActivity4 = this.activity;
            mainActivity4.startActivity(new Intent(mainActivity4, RankListActivity.class));
            ActivityNavigator.applyTransition(mainActivity4);
        }
    }

    /**
     * Message 1 restores the tab bar: it resets any pending launch, sets the shadow and
     * background, animates the tabs back to translationY 0 and hides tmpView. Message 1520
     * refreshes the chats or hot-list adapter. Any other value returns false, leaving the message
     * unhandled.
     */
    public final boolean handleMessage(int which) {
        if (which == 1) {
            if (CallLauncher.getInstance() != null) {
                CallLauncher.getInstance().resetPending();
            }
            int primaryColor = ContextCompat.getColor(this.activity, R.color.colorPrimary);
            this.slidingLayout.setShadowHeight(this.activity.getResources().getDimensionPixelSize(R.dimen.main_tab_shadow_height));
            ((View) this.tabLayout.getParent()).setBackgroundColor(primaryColor);
            ViewPropertyAnimatorCompat animator = ViewCompat.animate(this.tabLayout);
            animator.translationY(0.0f);
            animator.start();
            this.tmpView.setVisibility(View.GONE);
            return true;
        } else if (which != 1520) {
            return false;
        } else {
            Fragment fragment = this.pagerAdapter.currentFragment;
            if (fragment instanceof ChatsFragment) {
                ((ChatsFragment) fragment).getAdapter().notifyDataSetChanged();

            } else if (fragment instanceof HotListFragment) {
                ((HotListFragment) fragment).getAdapter().notifyDataSetChanged();

            }
            return true;
        }
    }

    /**
     * expanded true shows the edit bar styled for pos; false hides it, which expects the bar to
     * have been inflated by an earlier show.
     */
    public final void showEditBar(int pos, boolean expanded) {
        View editContainer = this.activity.findViewById(R.id.layout_edit);
        if (expanded) {
            int tintColor;
            int iconResId;
            int titleResId;
            // Position 0 uses the history look, 1 the buddy look, and every other value the
            // hot-list look, with the same tints as the tab indicators.
            if (pos == 0) {
                tintColor = -22476;
                iconResId = R.drawable.tab_history;
                titleResId = R.string.history;

            } else if (pos == 1) {
                tintColor = -11881135;
                iconResId = R.drawable.tab_message;
                titleResId = R.string.tab_buddy;

            } else {
                tintColor = -40080;
                iconResId = R.drawable.tab_hotlist;
                titleResId = R.string.sub_tab_buddy_list_aha;

            }
            if (editContainer == null) {
                // When layout_edit is not found, the ViewStub is inflated and the view it returns
                // is used.
                editContainer = ((ViewStub) this.activity.findViewById(R.id.stub_edit_history)).inflate();
            }
            PlayerControls editor = getCurrentEditor();
            View editMoreButton = editContainer.findViewById(R.id.bt_edit_more);
            // Created only once and anchored to the edit-more button of the first inflated bar;
            // later calls reuse it.
            if (this.editMenu == null) {
                this.editMenu = new PopupMenu(this.activity, editMoreButton);
                this.editMenu.getMenuInflater().inflate(R.menu.menu_edit_more, this.editMenu.getMenu());
            }
            // A new click listener is set each time so it holds the editor of the page shown now.
            editMoreButton.setOnClickListener(new ItemClickListener(this, editor));
            // Visibility depends on the adapter's current position, not on pos: mark-as-unread
            // shows only on page 1, and the edit-more button shows on pages 0 and 1 and is gone
            // elsewhere.
            int position = this.pagerAdapter.getCurrentPosition();
            if (position == 1) {
                this.editMenu.getMenu().findItem(R.id.menu_mark_as_unread).setVisible(true);
                editMoreButton.setVisibility(View.VISIBLE);

            } else {
                this.editMenu.getMenu().findItem(R.id.menu_mark_as_unread).setVisible(false);
                if (position == 0) {
                    editMoreButton.setVisibility(View.VISIBLE);

                } else if (position == 2) {
                    editMoreButton.setVisibility(View.GONE);

                } else {
                    editMoreButton.setVisibility(View.GONE);

                }
            }
            editContainer.findViewById(R.id.iv_divider).setBackgroundColor(tintColor);
            editContainer.findViewById(R.id.iv_edit).setBackgroundResource(iconResId);
            ((TextView) editContainer.findViewById(R.id.tv_edit_title)).setText(titleResId);
            editContainer.setVisibility(View.VISIBLE);
            editContainer.startAnimation(AnimationUtils.loadAnimation(this.activity, android.R.anim.fade_in));
            return;
        }
        // Hiding does not inflate the stub, so it relies on a prior show having created the bar.
        editContainer.setVisibility(View.GONE);
        editContainer.startAnimation(AnimationUtils.loadAnimation(this.activity, android.R.anim.fade_out));
    }

    public final void collapsePanel() {
        this.slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    public final boolean isPanelExpanded() {
        return this.slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED;
    }

    public final void refreshPointsDisplay() {
        BuddyStore.countUnread(this.activity.getContentResolver());
    }


}
