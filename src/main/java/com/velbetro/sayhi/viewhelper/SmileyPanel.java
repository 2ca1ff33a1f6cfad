package com.velbetro.sayhi.viewhelper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.core.widget.PopupWindowCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.velbetro.sayhi.ChatService;

import common.customview.PagerIndicatorWaterView;

import app.dialog.SmileyManager;
import app.call.ui.MessageSink;
import app.buddy.AppPrefs;
import app.api.request.ActionTask;
import app.renlarel.DispatchRunnable;
import app.renlarel.DispatchTask;
import app.renlarel.ProgressObserver;
import app.renlarel.SearchEditorActionListener;
import app.renlarel.SwitchFunction;
import app.billing.ActivityNavigator;
import app.billing.AnimItem;
import app.billing.AppUtil;
import theme.ThemeHelper;
import indicator.IndicatorConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import live.brainbattle.R;

/**
 * 表情面板封装类。
 * <p>
 * 管理表情面板的完整生命周期，包括：
 * <ul>
 *   <li>面板的创建、显示/隐藏切换</li>
 *   <li>系统表情（108 个）的网格分页展示（每页 27 个）</li>
 *   <li>插件动画表情的分页展示</li>
 *   <li>最近使用和收藏的表情管理（通过 {@link SmileyViewModel}）</li>
 *   <li>Tenor GIF 搜索和发送</li>
 *   <li>表情选择后的文本插入和表情回删</li>
 * </ul>
 *
 * @see SmileyViewModel
 * @see TenorGifHelper
 */
public final class SmileyPanel {

    /**
     * Owner of every observer and of the activity-scoped SmileyViewModel. It is cast to
     * MessageSink whenever a GIF or stamp message is sent.
     */
    private final FragmentActivity activity;
    /**
     * Receives inserted emoji text and backspace key events, and is the view the soft keyboard is
     * hidden from or shown for.
     */
    private final EditText inputField;
    /**
     * The panel view is added to this container once, on the first togglePanel call, and is never
     * removed by this class.
     */
    private final ViewGroup container;
    /** 是否启用 Tab 列表、GIF 及插件表情 */
    private final boolean gifEnabled;

    /** 当前展示的 Tab Key（"e"=系统表情, "g"=GIF, "r"=最近, 插件 key） */
    private String currentTab;

    /** 每个 Tab 的页面适配器缓存，避免重复创建 */
    private final HashMap<String, SmileyPageAdapter> pageCache = new HashMap<>();

    /** 面板根视图（R.layout.include_smiley2） */
    private View panelView;
    /** 表情主内容 ViewPager2 */
    private ViewPager2 pager;
    /** 底部 Tab 切换列表 */
    private RecyclerView smileyList;
    /** 分页指示器 */
    private PagerIndicatorWaterView indicator;
    /** 分隔线 */
    private View divider;
    /** Tenor GIF 分页器适配器（懒初始化） */
    private TenorGifHelper.GifPagerAdapter gifHelper = null;

    /** Tab 与 ViewPager2 的绑定中介 */
    private TabLayoutMediator tabMediator;
    /** 弹出面板前键盘是否可见，收起时用于恢复键盘 */
    private boolean wasKeyboardShown;
    /** 是否隐藏动画表情 Tab */
    private boolean excludeAnimTab = false;

    /**
     * 创建一个表情面板实例。
     *
     * @param activity   宿主 Activity
     * @param input      输入框，面板选择表情后将文本插入到此输入框
     * @param container  面板的容器视图，面板添加到此容器
     * @param gifEnabled 是否启用 GIF Tab（含 Tenor 搜索）
     */
    public SmileyPanel(FragmentActivity activity, EditText input,
                       ViewGroup container, boolean gifEnabled) {
        // The constructor only stores references. No view is inflated and no observer is
        // registered until togglePanel runs.
        this.activity = activity;
        this.inputField = input;
        this.container = container;
        this.gifEnabled = gifEnabled;
    }

    /**
     * 切换表情界面的显示/隐藏状态。
     * <p>
     * 首次调用时惰性创建面板。显示时恢复为上次选中的 Tab；
     * 隐藏时，如果之前键盘可见则自动恢复键盘。
     */
    public void togglePanel() {
        // Any exception from building the panel or from the input method is only printed, so a
        // failed toggle leaves the panel in whatever state it had reached.
        try {
            // The panel is built lazily, on the first toggle, and after that only its visibility
            // changes.
            if (panelView == null) {
                setupPanel();
            }
            // The choice depends only on the current visibility, so a panel hidden by hidePanel is
            // opened again by the next toggle.
            if (panelView.getVisibility() == View.GONE) {
                // 显示面板，先记录键盘可见性，再隐藏键盘
                wasKeyboardShown = AppUtil.hideKeyboard(activity, inputField);
                panelView.setVisibility(View.VISIBLE);
                // 恢复上次选中的 Tab
                if (!TextUtils.isEmpty(currentTab)) {
                    // This happens after the view becomes VISIBLE because selectTab ignores tab
                    // events while the panel is hidden. Re-posting the tab makes the selection
                    // take effect now.
                    SmileyViewModel.getInstance(activity).postSelectedTab(currentTab);
                }
            } else {
                // 隐藏面板，如果之前键盘可见则自动恢复键盘
                panelView.setVisibility(View.GONE);
                // The keyboard is reopened only if it was reported visible when the panel opened.
                // Otherwise closing the panel leaves the keyboard down.
                if (wasKeyboardShown) {
                    ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                            .showSoftInput(inputField, 0);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /** 检查表情界面是否当前可见。 */
    public boolean isPanelVisible() {
        // Returns false before the first toggle, because panelView is still null at that point.
        return panelView != null && panelView.getVisibility() == View.VISIBLE;
    }

    /** 隐藏表情面板。 */
    public void hidePanel() {
        // Unlike togglePanel, this does not restore the keyboard, and it does nothing before the
        // panel exists.
        if (panelView != null) {
            panelView.setVisibility(View.GONE);
        }
    }

    /** 设置隐藏动画表情 Tab。 */
    public void hideAnimTab() {
        // Works only if called before the first toggle, because the flag is read once when
        // setupPanel constructs SmileyTabAdapter.
        excludeAnimTab = true;
    }

    /**
     * 初始化表情面板 UI 和交互逻辑。
     * <p>
     * 包括：
     * <ul>
     *   <li>绑定底部 Tab 列表（系统表情、GIF、最近、插件）</li>
     *   <li>初始化 ViewPager2 并监听分页变化</li>
     *   <li>配置 Tenor GIF 搜索和发送监听</li>
     *   <li>监听 Tab 切换和表情选择事件</li>
     * </ul>
     */
    private void setupPanel() {
        // 加载面板布局并添加到容器
        this.panelView = activity.getLayoutInflater().inflate(R.layout.include_smiley2, container, false);
        // The panel fills the container's width and is fixed at 210 dp high, converted to pixels
        // for this device.
        container.addView(panelView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        AppUtil.dpToPx(activity, 210)));
        
        pager = panelView.findViewById(R.id.pager);
        // 0 is ViewPager2's horizontal orientation, so pages are swiped left and right.
        pager.setOrientation(0);
        ThemeHelper.applyBackground(pager);
        indicator = panelView.findViewById(R.id.vp_indicator);

        // Every getInstance call with the same activity returns this same ViewModel, so tab and
        // pick events from the adapters reach the observers below.
        final SmileyViewModel model = SmileyViewModel.getInstance(activity);
        smileyList = panelView.findViewById(R.id.smiley_list);
        divider = panelView.findViewById(R.id.smiley_divider);

        // With GIFs enabled, tab changes arrive as LiveData events. Without them, the system emoji
        // tab is shown directly and no tab observer is registered.
        if (gifEnabled) {
            // 支持 GIF 的场景：显示底部 Tab 列表
            model.postSelectedTab("e"); // 默认展示系统表情 Tab

            // 设置表情 Tab 列表（水平滚动）
            smileyList.setLayoutManager(new LinearLayoutManager(activity, 0, false));
            // Orientation 0 is horizontal, so dividers are drawn between the tab buttons in the
            // row.
            final DividerItemDecoration di = new DividerItemDecoration(activity, 0);
            // mutate() keeps the colour filter from changing other users of the same default
            // divider drawable.
            final Drawable diDrawable = di.getDrawable().mutate();
            diDrawable.setColorFilter(new PorterDuffColorFilter(
                    ContextCompat.getColor(activity, R.color.bkg_smiley_divider), PorterDuff.Mode.SRC_IN));
            di.setDrawable(diDrawable);
            smileyList.addItemDecoration(di);

            // excludeAnimTab is captured here, so later hideAnimTab calls do not change this
            // adapter.
            final SmileyTabAdapter tabAdapter = new SmileyTabAdapter(activity, excludeAnimTab);
            smileyList.setAdapter(tabAdapter);

            // 监听收藏列表变化，更新 Tab 列表
            SmileyViewModel.getFavoriteLive().observe(activity, strings -> {
                // A null currentTab, as before any tab is chosen, is in neither list, so the first
                // favourites delivery also posts "e". A plugin tab that is no longer a favourite
                // falls back to "e" in the same way.
                if (!Arrays.asList("r", "e", "g", "a")
                        .contains(currentTab) && !strings.contains(currentTab)) {
                    // 当前选中的 Tab 已被取消收藏，切换回系统表情 Tab
                    model.postSelectedTab("e");
                }
                // Rebuilds the tab row from the new favourites on every emission, including the
                // first load from preferences.
                tabAdapter.setPluginKeys(strings);
            });

            // 监听 Tab 切换事件
            model.getSelectedTabLive().observe(activity, key -> selectTab(this, tabAdapter, (String) key));

            // ==================== GIF Tab 配置 ====================
            final TenorGifHelper.SearchQueryViewModel searchVm = new ViewModelProvider(activity).get(TenorGifHelper.SearchQueryViewModel.class);
            // The query is cleared before observing because the activity-scoped ViewModel may
            // still hold an earlier URL, and a new observer gets the current value at once. Empty
            // values are ignored below.
            searchVm.query.setValue("");

            // 监听 GIF 选中事件，转换为对应的特殊标记并发送
            searchVm.query.observe(activity, url -> {
                // Only a non-empty URL counts as a picked GIF. The empty reset value above passes
                // through without sending anything.
                if (!TextUtils.isEmpty(url)) {
                    String msg;
                    if (url.startsWith("http://media.example/gif/")) {
                        // 系统 GIF → "G://" 协议
                        msg = "G://" + url.substring(25);
                    } else {
                        // Tenor 搜索 GIF → "T://" 协议
                        msg = "T://" + url;
                    }
                    ((MessageSink) activity).onMessage(msg);
                    // Leaving GIF mode does not restore the emoji adapter on the pager. The
                    // following postSelectedTab(currentTab) does that through selectTab and
                    // showTab. currentTab still holds the tab in use before "g", because "g" never
                    // overwrites it.
                    showGifPanel(false);
                    // 恢复到之前的 Tab
                    model.postSelectedTab(currentTab);
                }
            });

            // GIF 搜索返回按钮：退出 GIF 面板
            panelView.findViewById(R.id.bt_gif_back).setOnClickListener(new DialogClickListener(this, 1, model));

            // GIF 搜索框
            EditText searchBox = panelView.findViewById(R.id.et_gif_search);
            // Shows a search action on the keyboard. The editor listener set next receives that
            // action.
            searchBox.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            searchBox.setOnEditorActionListener(new SearchEditorActionListener(this));
            searchBox.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}
                @Override
                public void afterTextChanged(Editable s) {
                    // Every edit, including clearing the box, is forwarded as the new query to the
                    // GIF view model.
                    TenorGifHelper.GifViewModel.get2(activity).setQuery(s.toString());
                    // 搜索文本框非空时切换到搜索结果 Tab
                    if (s.toString().trim().length() > 0) {
                        // Blank text such as "   " trims to length 0 and does not move the pager.
                        // Any visible character jumps to page 0 without animation.
                        pager.setCurrentItem(0, false);
                    }
                }
            });
        } else {
            // GIF 不可用的场景：隐藏 Tab 列表，直接显示系统表情
            smileyList.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            // currentTab is set directly because this branch registers no selectedTab observer, so
            // selectTab never runs here.
            currentTab = "e";
            showTab(pager, "e");
            // The GIF tab bar is hidden, and without the tab list nothing can switch into GIF
            // mode.
            panelView.findViewById(R.id.tenor_bottom).setVisibility(View.GONE);
            // 此场景使用不同背景色
            pager.setBackgroundColor(ContextCompat.getColor(activity, R.color.bkg_chat_content));
        }

        // 监听表情选中事件，将表情文本插入输入框
        model.postSmileyInsert(-3, "");
        // The pick posted just before uses -3, which matches none of the cases onSmileyPicked
        // handles. This replaces any pick left in the shared ViewModel so the new observer does
        // not replay it on registration.
        model.getSmileyInsertLive().observe(activity, new ProgressObserver(1, this));

        // ViewPager2 分页滚动监听，更新分页指示器
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Passes the page index and its fractional scroll offset so the indicator can
                // follow a drag between pages, not only settled pages.
                indicator.setPagerCompat(position, positionOffset);
            }
        });
    }

    /**
     * 记录使用过的插件表情（静态方法，供其他类调用）。
     * <p>
     * 去掉 {@code W://STAMP_} 前缀后异步更新最近使用列表（通过 SmileyViewModel），
     * 并将当前选中的 Tab 切换为"最近"。
     *
     * @param activity 宿主 Activity
     * @param key      表情标识
     */
    public static void sendStamp(Activity activity, String key) {
        // 去掉 "W://STAMP_" 前缀（10 个字符）
        if (key.startsWith("W://STAMP_")) key = key.substring(10);
        // If the activity is not a FragmentActivity, nothing happens: the recents are not updated
        // and the tab is not switched.
        if (activity instanceof FragmentActivity) {
            FragmentActivity fa = (FragmentActivity) activity;
            SmileyViewModel model = SmileyViewModel.getInstance(fa);
            // 异步更新
            ChatService.executor.execute(new DispatchTask(model, 1, key));
            // 切换 Tab 到"最近"
            model.postSelectedTab("r");
        }
    }

    // ========== 私有辅助方法和内部类 ==========

    /**
     * 切换显示 GIF 面板/表情面板。
     * <p>
     * GIF 模式：显示 Tenor 分页器 + TabLayout，隐藏 Tab 列表、分隔线和指示器；
     * 表情模式：解除 TabLayout 绑定，显示 Tab 列表和分隔线。
     *
     * @param enabled true 显示 GIF 面板，false 显示表情面板
     */
    public void showGifPanel(boolean enabled) {
        // Needs setupPanel to have run, because panelView is dereferenced here.
        View tenorBottom = panelView.findViewById(R.id.tenor_bottom);
        if (enabled) {
            tenorBottom.setVisibility(View.VISIBLE);
            // The GIF adapter and its TabLayoutMediator are created once and reused on later
            // entries into GIF mode.
            if (gifHelper == null) {
                // 懒初始化 Tenor GIF 分页器
                Fragment fm = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
                gifHelper = new TenorGifHelper.GifPagerAdapter(fm);
                TabLayout tabLayout = tenorBottom.findViewById(R.id.gif_tablayout);
                tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(activity, R.color.colorPrimary));
                // The mediator binds the GIF tab layout to the same ViewPager2 that shows emoji
                // pages. That is why it must be detached before emoji adapters return.
                tabMediator = new TabLayoutMediator(tabLayout, pager, new IndicatorConfig(3));
            }
            // This replaces the emoji page adapter. That adapter stays in pageCache and comes back
            // through showTab.
            pager.setAdapter(gifHelper);
            // attach is guarded because TabLayoutMediator throws if it is attached twice.
            if (!tabMediator.isAttached()) tabMediator.attach();

            smileyList.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            // The else branch leaves the indicator hidden. updateIndicator shows it again when
            // showTab next sets an emoji adapter with more than one page.
            indicator.setVisibility(View.GONE);
        } else {
            // tabMediator is still null if GIF mode was never entered, so detach is skipped then.
            if (tabMediator != null) tabMediator.detach();
            tenorBottom.setVisibility(View.GONE);

            smileyList.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 选择指定的表情 Tab。
     * <p>
     * 处理逻辑：
     * <ul>
     *   <li>"g" — 切换到 GIF 模式</li>
     *   <li>"a" — 启动动画表情列表 Activity</li>
     *   <li>其他 — 在表情 Tab 间切换</li>
     * </ul>
     *
     * @param panel  当前 SmileyPanel 实例
     * @param tab    Tab 列表适配器
     * @param tabKey 目标 Tab Key
     */
    public static void selectTab(SmileyPanel panel, SmileyTabAdapter tab, String tabKey) {
        // Events for a hidden panel, or with an empty key, are dropped. togglePanel re-posts
        // currentTab after showing the panel for this reason.
        if (panel.isPanelVisible() && !TextUtils.isEmpty(tabKey)) {
            // "g" leaves currentTab and the highlighted tab unchanged, so leaving GIF mode can go
            // back to the previous tab.
            if (TextUtils.equals(tabKey, "g")) {
                // 切换到 GIF 模式
                panel.showGifPanel(true);
                return;
            }

            // "a" only opens the animation list screen and returns, so the pager and currentTab
            // stay as they were.
            if (TextUtils.equals(tabKey, "a")) {
                // 启动动画表情列表 Activity
                ComponentActivity ca = panel.activity;
                Intent intent = new Intent(ca, ExploreAnimListActivity.class)
                        .putExtra("live.10.dt", true);
                // The result is delivered to the host activity's onActivityResult with request
                // code 1514.
                ca.startActivityForResult(intent, 1514);
                ActivityNavigator.applyTransition(ca);
                return;
            }

            // 普通表情 Tab 切换：如果当前在 GIF 模式，先退出 GIF
            final TabLayoutMediator m = panel.tabMediator;
            // A normal tab can be picked while GIF mode is attached. Detaching first restores the
            // tab row before showTab puts an emoji adapter back on the pager.
            if (m != null && m.isAttached()) panel.showGifPanel(false);
            panel.currentTab = tabKey;
            panel.showTab(panel.pager, tabKey);
            // The highlight follows the key even when it is a plugin key that is not listed yet.
            // onBindViewHolder compares keys by text equality.
            tab.setSelectedKey(tabKey);
        }
    }

    /**
     * 处理 GIF 搜索框的编辑器动作：点击搜索时切换到搜索结果页。
     */
    public static boolean onSearchAction(SmileyPanel panel, int actionId) {
        // Only the search action is consumed. Returning false for other actions lets the default
        // editor handling run.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            panel.pager.setCurrentItem(0, false);
            return true;
        }
        return false;
    }

    /**
     * 处理表情选择事件。
     * <p>
     * 区分三种情况：
     * <ul>
     *   <li>{@code key >= 0}：普通表情，将表情的文本形式插入输入框</li>
     *   <li>{@code key == -1}：删除按钮，模拟按下退格键</li>
     *   <li>{@code key == -2}：插件表情，发送协议标记消息</li>
     * </ul>
     *
     * @param keyPathPair key=表情索引 或 -1（删除按钮）、-2（插件表情），path=插件表情 key
     */
    public static void onSmileyPicked(SmileyPanel panel, Pair<Integer, String> keyPathPair) {
        // A null pair or null index is ignored, so the event can be cleared without effect.
        if (keyPathPair == null || keyPathPair.first == null) return;

        // A non-negative value is an index into SmileyManager's emoji list. It is turned into its
        // text form and then into a spannable, presumably with the icon.
        if (keyPathPair.first >= 0) {
            // 普通表情：将文本形式插入输入框
            SmileyManager sm = SmileyManager.getInstance(panel.activity.getApplication());
            SpannableStringBuilder s = sm.buildSmileySpannable(sm.getSmileyText(keyPathPair.first));
            // Start and end are ordered because a selection dragged backwards reports start > end.
            // For example, start 5 and end 2 replace the range 2 to 5.
            int start = Math.min(panel.inputField.getSelectionStart(), panel.inputField.getSelectionEnd());
            int end = Math.max(panel.inputField.getSelectionStart(), panel.inputField.getSelectionEnd());
            Editable content = panel.inputField.getEditableText();
            // With no selection, start equals end, so the emoji is inserted at the caret. With a
            // selection, the selected text is replaced.
            content.replace(start, end, s);
        } else if (keyPathPair.first == -1) {
            // 删除按钮：模拟按下退格键
            panel.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        } else if (keyPathPair.first == -2 && panel.gifEnabled) {
            // 插件表情：发送协议标记消息
            String msg = "W://STAMP_" + keyPathPair.second;
            // The panel is hidden before sending only when the AppPrefs flag is set and the panel
            // is currently showing.
            if (AppPrefs.isCheckedFlag() && panel.isPanelVisible()) {
                // 满足设置条件且面板可见时，先隐藏面板再发送
                panel.hidePanel();
            }
            ((MessageSink) panel.activity).onMessage(msg);
        }
    }

    /** GIF 搜索返回按钮：退出 GIF 面板并恢复之前的 Tab。 */
    public static void onGifBack(SmileyPanel panel, SmileyViewModel model) {
        // Same exit path as after a GIF is picked: GIF mode is left first, then the previous tab
        // is posted so its adapter goes back on the pager.
        panel.showGifPanel(false);
        model.postSelectedTab(panel.currentTab);
    }

    /** Adds the stamp of a stamp message (its key after the last '.') to the favourites. */
    public static void addFavourite(Activity activity, String text) {
        // Only the text after the last '.' is used, so "a.b.pack" gives "pack". Text without a dot
        // is ignored. The activity must be a FragmentActivity because of the cast below.
        int d = text.lastIndexOf(".");
        if (d >= 0) {
            String key = text.substring(d + 1);
            SmileyViewModel model = SmileyViewModel.getInstance((FragmentActivity) activity);
            // The write runs on ChatService's executor. addFavorite returns without change if
            // prefs or the favourites list are not loaded yet.
            ChatService.executor.execute(() -> SmileyViewModel.addFavorite(model, key));
        }
    }

    /**
     * 将插件加入收藏列表并切换到对应 Tab。
     * <p>
     * 从参数最后一个 "." 之后提取插件 key，
     * 异步加入收藏列表并持久化。
     */
    public void addRecentStamp(String part) {
        // Takes the key after the last '.' and adds it to the favourites, not the recents. Text
        // without a dot does nothing.
        int d = part.lastIndexOf(".");
        if (d >= 0) {
            String key = part.substring(d + 1);
            SmileyViewModel model = SmileyViewModel.getInstance(activity);
            ChatService.executor.execute(() -> SmileyViewModel.addFavorite(model, key));
            // The tab is posted at once, while the favourite is added asynchronously. The tab
            // therefore switches before the tab row necessarily contains the key.
            model.postSelectedTab(key);
        }
    }

    /**
     * Tab 标签的 RecyclerView ViewHolder。
     */
    static final class TabViewHolder extends RecyclerView.ViewHolder {
        /** Tab 按钮（图片按钮） */
        public final ImageButton button;

        /**
         * The button itself is the item view, so there is no layout to search.
         */
        TabViewHolder(ImageButton button) {
            super(button);
            this.button = button;
        }
    }

    /**
     * 表情 Tab 列表适配器。
     * <p>
     * 显示底部一排水平滚动的 Tab 按钮，每个按钮对应一个表情分类：
     * <ul>
     *   <li>"e" — 系统表情</li>
     *   <li>"g" — GIF（Tenor）</li>
     *   <li>"r" — 最近使用</li>
     *   <li>"a" — 动画表情列表入口</li>
     *   <li>插件 key — 各动画表情套件</li>
     * </ul>
     */
    static final class SmileyTabAdapter extends RecyclerView.Adapter {
        /**
         * Used for dp conversion, Glide loading and looking up the shared SmileyViewModel.
         */
        private final FragmentActivity activity;
        /** 当前展示的 Tab key 列表 */
        private ArrayList<String> tabKeys = new ArrayList<>();
        /** 是否包含"动画表情列表"Tab */
        private final boolean hasAnimTab;
        /** 当前选中的 Tab Key（用于高亮显示） */
        private String selectedKey = null;

        SmileyTabAdapter(FragmentActivity activity, boolean excludeAnimTab) {
            this.activity = activity;
            // The initial keys are e, g, r and then a, unless the animation tab is excluded. This
            // matches the order setPluginKeys builds.
            tabKeys.add("e");
            tabKeys.add("g");
            tabKeys.add("r");
            this.hasAnimTab = !excludeAnimTab;
            if (this.hasAnimTab) {
                tabKeys.add("a");
            }
        }

        /** 点击 Tab 按钮时发布 Tab 切换事件。 */
        public static void onTabClicked(SmileyTabAdapter adapter, TabViewHolder holder) {
            // A holder that has been removed or not yet bound reports NO_POSITION (-1), and its
            // click is ignored.
            int position = holder.getBindingAdapterPosition();
            if (position >= 0) {
                // The click only posts the key. Highlighting and switching pages happen later, in
                // selectTab, if the panel is visible.
                SmileyViewModel.getInstance(adapter.activity).postSelectedTab(adapter.tabKeys.get(position));
            }
        }

        /**
         * 切换选中的 Tab。
         *
         * @param selectedKey 新选中的 Tab Key
         */
        public void setSelectedKey(String selectedKey) {
            // Every item is rebound so the old and new selected buttons both update their enabled
            // state.
            this.selectedKey = selectedKey;
            notifyDataSetChanged();
        }

        /**
         * 设置已收藏的插件表情 key 列表。
         * <p>
         * Tab 顺序为：系统表情 → GIF → 最近 → 插件列表 → 动画表情列表入口。
         *
         * @param pluginKeys 已收藏的插件名称列表
         */
        public void setPluginKeys(List<String> pluginKeys) {
            // A new list replaces the old one. For favourites [x, y] with the animation tab, the
            // result is [e, g, r, x, y, a].
            ArrayList<String> temp = new ArrayList<>();
            temp.add("e");
            temp.add("g");
            temp.add("r");
            temp.addAll(pluginKeys);
            if (hasAnimTab) temp.add("a");
            tabKeys = temp;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder h, final int position) {
            final TabViewHolder holder = (TabViewHolder) h;
            final String key = tabKeys.get(position);
            // Built-in keys use fixed drawables. Any other key is treated as a plugin, and its
            // banner image is loaded from the URL built by AnimCatalog.
            if (TextUtils.equals(key, "e")) {
                // 系统表情 Tab
                holder.button.setImageResource(R.drawable.bt_smiley);
            } else if (TextUtils.equals(key, "r")) {
                // 最近使用 Tab
                holder.button.setImageResource(R.drawable.like_full);
            } else if (TextUtils.equals(key, "a")) {
                // 动画表情列表 Tab
                holder.button.setImageResource(R.drawable.widget_icon_plus);
            } else if (TextUtils.equals(key, "g")) {
                // GIF Tab
                holder.button.setImageResource(R.drawable.gif_tab_icon);
            } else {
                // 插件表情 Tab（用 Glide 加载图标）
                Glide.with(activity)
                        .load(ExploreAnimListActivity.AnimCatalog.bannerUrl(key))
                        .into(holder.button);
            }

            // 当前选中的 Tab 禁用按钮
            holder.button.setEnabled(!TextUtils.equals(key, selectedKey));
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Tab 按钮布局参数（宽度 55 dp，匹配父容器高度）
            final int size = AppUtil.dpToPx(activity, 55);
            // The button is built in code: 55 dp wide, as tall as the row, with 5 dp padding and
            // its image fitted inside.
            ImageButton button = new ImageButton(activity);
            button.setLayoutParams(new ViewGroup.LayoutParams(size,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            button.setBackgroundResource(R.drawable.chat_smiley_tab);
            // 内边距 5 dp
            final int padding = AppUtil.dpToPx(activity, 5);
            button.setPadding(padding, padding, padding, padding);
            button.setScaleType(ImageView.ScaleType.FIT_CENTER);

            TabViewHolder holder = new TabViewHolder(button);
            // One listener is made per holder, and onTabClicked looks up the holder's current
            // position, so recycled buttons still post the right key.
            button.setOnClickListener(new SwitchClickListener(this, 1, holder));
            return holder;
        }

        @Override
        public int getItemCount() {
            return tabKeys.size();
        }
    }

    /**
     * 表情视图缓存 ViewHolder。
     */
    static final class SmileyImageHolder extends RecyclerView.ViewHolder {
        /** 表情图标显示 ImageView */
        public final ImageView imageView;

        SmileyImageHolder(View view) {
            super(view);
            // Supports two item layouts: one whose root is the ImageView, and one with an
            // ImageView child whose id is android.R.id.icon.
            if (view instanceof ImageView) {
                imageView = (ImageView) view;
            } else {
                imageView = view.findViewById(android.R.id.icon);
            }
        }
    }

    /**
     * 表情网格适配器。
     * <p>
     * 展示一页表情图标，支持两种模式：
     * <ul>
     *   <li><b>表情模式（smileyMode=true）：</b>展示系统表情，末尾附带删除按钮</li>
     *   <li><b>插件模式（smileyMode=false）：</b>展示插件表情，支持触摸预览，
     *       或长按弹出收藏、移除和预览操作</li>
     * </ul>
     * 包含图标缓存（{@link SparseArray}）以避免重复创建 Drawable。
     */
    static final class SmileyGridAdapter extends RecyclerView.Adapter {
        /**
         * Used to inflate item views, load images and look up the shared SmileyViewModel.
         */
        private final FragmentActivity activity;
        /** 是否为系统表情模式 */
        private final boolean smileyMode;
        /** 是否为系统表情项添加内边距 */
        private final boolean swMode;
        /** 当前页范围 [start, end) */
        private final int[] range;
        /** 插件条目列表（仅插件模式使用） */
        private final ArrayList<AnimItem.SmileyPluginEntry> entries;
        /**
         * Fetched once at construction. It is the same activity-scoped instance the panel
         * observes.
         */
        private final SmileyViewModel viewModel;
        /**
         * Shared by every grid in one SmileyPageAdapter. It receives touch events when long press
         * is disabled.
         */
        private final PopupPreviewHelper touchController;
        /** 是否启用长按弹窗（仅插件模式） */
        private final boolean longPressEnabled;

        /**
         * 创建系统表情网格适配器。
         *
         * @param activity 宿主 Activity
         * @param layout   触摸控制器
         * @param start    页起始索引
         * @param size     页大小
         * @param sw       是否为表情项添加内边距
         */
        SmileyGridAdapter(FragmentActivity activity, PopupPreviewHelper layout,
                          final int start, final int size, boolean sw) {
            // System emoji constructor. There are no plugin entries, long press is off, and the sw
            // flag controls only the 3 dp item padding.
            this.activity = activity;
            this.touchController = layout;
            this.smileyMode = true;
            this.swMode = sw;
            // The range end is exclusive. For example, start 27 with size 27 covers emoji 27 to
            // 53.
            this.range = new int[]{start, start + size};
            this.entries = null;
            this.viewModel = SmileyViewModel.getInstance(activity);
            this.longPressEnabled = false;
        }

        /**
         * 创建插件/最近使用表情网格适配器。
         *
         * @param activity  宿主 Activity
         * @param entries   插件条目列表
         * @param layout    触摸控制器
         * @param sw        是否启用长按弹窗
         * @param start     页起始索引
         * @param size      页大小
         */
        SmileyGridAdapter(FragmentActivity activity,
                          ArrayList<AnimItem.SmileyPluginEntry> entries,
                          PopupPreviewHelper layout, boolean sw, final int start, final int size) {
            // Plugin constructor. swMode is always true here, and the sw argument decides long
            // press instead.
            this.activity = activity;
            this.touchController = layout;
            this.smileyMode = false;
            this.swMode = true;
            this.range = new int[]{start, start + size};
            this.entries = entries;
            this.viewModel = SmileyViewModel.getInstance(activity);
            // SmileyPageAdapter passes true only for the "r" tab, so only recent stamps get the
            // long-press popup.
            this.longPressEnabled = sw;
        }

        /** 点击表情项时发布表情插入事件。 */
        public static void onItemClicked(SmileyGridAdapter adapter, SmileyImageHolder holder) {
            // A holder without a bound position (-1) is ignored.
            int position = holder.getBindingAdapterPosition();
            if (position >= 0) {
                if (adapter.smileyMode) {
                    // The extra last slot is the delete button, which posts -1. On the page
                    // starting at 27, position 5 posts 32, and position 27 of the 28 items posts
                    // -1.
                    if (position == adapter.getItemCount() - 1) {
                        adapter.viewModel.postSmileyInsert(-1, "");
                    } else {
                        adapter.viewModel.postSmileyInsert(adapter.range[0] + position, "");
                    }
                } else {
                    // Plugin picks post -2 and the entry's name. Page offsets index into the full
                    // entries list that all pages share.
                    adapter.viewModel.postSmileyInsert(-2, adapter.entries.get(adapter.range[0] + position).name);
                }
            }
        }

        /**
         * 处理弹窗中的操作：1=记录使用，2=异步处理该表情，3=发送该表情。
         */
        public static void onPopupAction(SmileyGridAdapter adapter, SmileyItem item, int action) {
            // The stamp key is the name of the plugin entry held by the popup's item.
            String key = SmileyItem.getEntry(item).name;
            if (action == 1) {
                // Action 1 goes through sendStamp, which also switches the selected tab to "r".
                SmileyPanel.sendStamp(adapter.activity, key);
            } else if (action == 2) {
                SmileyViewModel model = SmileyViewModel.getInstance(adapter.activity);
                if (!TextUtils.isEmpty(key)) {
                    // An empty key is skipped. Otherwise the work runs on ChatService's executor,
                    // off the main thread.
                    ChatService.executor.execute(new DispatchRunnable(model, 1, key));
                }
            } else if (action == 3) {
                // Action 3 posts a -2 pick, which onSmileyPicked sends only when the panel has
                // GIFs enabled.
                SmileyViewModel.getInstance(adapter.activity).postSmileyInsert(-2, key);
            }
        }

        /** 长按表情项时在其上方弹出操作弹窗。 */
        public static boolean onItemLongClicked(SmileyGridAdapter adapter, SmileyImageHolder holder, View view) {
            int position = holder.getBindingAdapterPosition();
            if (position >= 0) {
                SmileyItem smiley = adapter.getItem(position);
                final Activity act = adapter.activity;
                // 弹窗按钮共用的操作回调
                UpdateListener updateCallback = new UpdateListener(adapter, smiley);
                // Inflated without a parent, so the root's layout params come only from the
                // PopupWindow's WRAP_CONTENT size.
                View pop = act.getLayoutInflater().inflate(R.layout.include_smiley_popup, null, false);
                final PopupWindow popup = new PopupWindow(pop,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // Touches outside the popup can dismiss it, which triggers the dismiss listener
                // below.
                popup.setOutsideTouchable(true);
                // 添加按钮
                pop.findViewById(R.id.add).setOnClickListener(new PopupUpdateClickListener(updateCallback, smiley, popup));
                // 移除按钮
                pop.findViewById(R.id.remove).setOnClickListener(new MultiClickListener(updateCallback, smiley, popup, 0));
                // 预览图标（播放动图）
                ImageView iv = pop.findViewById(android.R.id.icon);
                // The preview animation starts when the popup opens. The dismiss listener stops
                // it, which clears the image and recycles decoded frames.
                smiley.startAnimation(iv);
                iv.setOnClickListener(new PopupDismissClickListener(updateCallback, smiley, popup));
                popup.setOnDismissListener(() -> smiley.stopAnimation(iv));

                // 测量弹窗尺寸，计算位置（居中对齐到被按的表情上方）
                final int width = popup.getWidth();
                final int xMode = (width == ViewGroup.LayoutParams.WRAP_CONTENT)
                        ? View.MeasureSpec.UNSPECIFIED : View.MeasureSpec.EXACTLY;
                final int widthSpec = View.MeasureSpec.makeMeasureSpec(
                        View.MeasureSpec.getSize(width), xMode);
                final int height = popup.getHeight();
                final int yMode = (height == ViewGroup.LayoutParams.WRAP_CONTENT)
                        ? View.MeasureSpec.UNSPECIFIED : View.MeasureSpec.EXACTLY;
                final int heightSpec = View.MeasureSpec.makeMeasureSpec(
                        View.MeasureSpec.getSize(height), yMode);
                pop.measure(widthSpec, heightSpec);
                // 水平：居中对齐到被按表情的中心
                final int tx = -(pop.getMeasuredWidth() - view.getWidth()) / 2;
                // 垂直：显示在表情上方
                final int ty = -pop.getMeasuredHeight() - view.getHeight();
                // Gravity.LEFT measures the horizontal offset from the anchor's left edge, which
                // the centring arithmetic assumes.
                PopupWindowCompat.showAsDropDown(popup, view, tx, ty, Gravity.LEFT);
                return true;
            }
            return false;
        }

        @Override
        public int getItemCount() {
            // System pages have one extra slot for delete. The range [0, 27) gives 28 items, while
            // a plugin range [20, 23) gives 3.
            if (smileyMode) {
                // 系统表情模式：多一个"删除"按钮
                return range[1] - range[0] + 1;
            }
            return range[1] - range[0];
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder h, int position) {
            final SmileyImageHolder holder = (SmileyImageHolder) h;
            // Items come from the position cache, so a Drawable or SmileyItem is built once per
            // slot however often it is rebound.
            getItem(position).loadInto(activity, holder.imageView);
        }

        @SuppressLint("ClickableViewAccessibility")
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view;
            // System emoji and plugin stamps use different item layouts. SmileyImageHolder finds
            // the ImageView in either one.
            if (smileyMode) {
                view = activity.getLayoutInflater()
                        .inflate(R.layout.include_smiley_grid_item_smiley, parent, false);
                // 需要时添加内边距
                if (swMode) {
                    final int padding = AppUtil.dpToPx(activity, 3);
                    view.setPadding(padding, padding, padding, padding);
                }
            } else {
                view = activity.getLayoutInflater()
                        .inflate(R.layout.include_smiley_grid_item_anim, parent, false);
            }

            final SmileyImageHolder holder = new SmileyImageHolder(view);
            // Long press and touch preview are exclusive. Recent stamps get the popup, and every
            // other grid routes touches to the shared PopupPreviewHelper.
            if (this.longPressEnabled) {
                view.setOnLongClickListener(v -> onItemLongClicked(this, holder, v));
            } else {
                // Returning true for a bound position consumes the touch, so the view's own
                // onTouchEvent does not run for those events.
                view.setOnTouchListener((v, event) -> {
                    int position = holder.getBindingAdapterPosition();
                    if (position >= 0) {
                        // 委托给 PopupPreviewHelper 处理预览交互
                        touchController.handleTouch(v, event, getItem(position), new SmileyPreviewHolder(this));
                        return true;
                    }
                    return false;
                });
            }

            // 点击监听器
            view.setOnClickListener(new DialogClickListener(this, 0, holder));
            return holder;
        }

        /**
         * 获取指定位置的表情项，带缓存。
         * <p>
         * 系统表情模式：最后一个位置为"删除"按钮，其余为表情图标。
         * <p>
         * 插件模式：根据条目信息创建表情项。
         */
        public SmileyItem getItem(int i) {
            // Cache keys are positions within this page. Each page has its own adapter, so a
            // position always maps to the same emoji or entry.
            SmileyItem smiley = itemCache.get(i);
            if (smiley == null) {
                if (smileyMode) {
                    // The last slot of a system page shows the remove drawable. This matches the
                    // -1 delete pick in onItemClicked.
                    if (i == getItemCount() - 1) {
                        smiley = new SmileyItem(ContextCompat.getDrawable(activity, R.drawable.remove));
                    } else {
                        // The page offset plus the position indexes SmileyManager's global
                        // resource table. On the page starting at 54, position 3 uses resource 57.
                        smiley = new SmileyItem(ContextCompat.getDrawable(activity, SmileyManager.smileyResIds[range[0] + i]));
                    }
                } else {
                    smiley = new SmileyItem(entries.get(range[0] + i));
                }
                itemCache.put(i, smiley);
            }
            return smiley;
        }

        /**
         * Static accessors let helper classes read the mode and activity without access to the
         * private fields.
         */
        static boolean isSmileyMode(SmileyGridAdapter adapter) {
            return adapter.smileyMode;
        }

        static FragmentActivity getActivity(SmileyGridAdapter adapter) {
            return adapter.activity;
        }

        /** 表情项缓存（position → SmileyItem），避免重复创建 Drawable */
        private final SparseArray<SmileyItem> itemCache = new SparseArray<>(20);
    }

    /**
     * 表情页面适配器（RecyclerView.Adapter）。
     * <p>
     * 每个 Tab 对应一个 SmileyPageAdapter，按页展示表情网格。
     * 持有多个 {@link SmileyGridAdapter}，每个展示一页表情。
     */
    private static final class SmileyPageAdapter extends RecyclerView.Adapter {

        /**
         * Used for building grids and page RecyclerViews, and for anchoring the preview helper.
         */
        private final FragmentActivity activity;
        /** 每一页的表情网格适配器 */
        private final ArrayList<SmileyGridAdapter> pages = new ArrayList<>();
        /** 本页面共享的触摸控制器 */
        private final PopupPreviewHelper pickerLayout;
        /** Tab Key，标识此页归属的分类 */
        private final String tabKey;

        /**
         * 创建页面适配器。
         * <p>
         * 系统表情 Tab 创建 108 个表情的分页（每页 27 个），
         * 其他 Tab 初始为空（等待异步数据加载）。
         *
         * @param activity 宿主 Activity
         * @param tabKey   Tab 分类标识
         */
        SmileyPageAdapter(FragmentActivity activity, String tabKey, boolean showPadding) {
            // One preview helper per tab adapter, anchored on the activity view R.id.layout_total
            // and shared by all of its grids.
            this.activity = activity;
            // 触摸控制器 — 定位在 activity 的 layout_total 上
            this.pickerLayout = new PopupPreviewHelper(activity,
                    activity.findViewById(R.id.layout_total),
                    AppUtil.dpToPx(activity, 60),
                    AppUtil.dpToPx(activity, 68));
            this.tabKey = tabKey;

            // "e" is filled at once. Starts 0, 27, 54 and 81 give four pages of 27, and Math.min
            // would shorten a last partial page. "r" and plugin tabs start with no pages.
            if (TextUtils.equals(tabKey, "e")) {
                // 系统表情：108 个，每页 27 个
                for (int i = 0; i < 108; i += 27) {
                    pages.add(new SmileyGridAdapter(activity, pickerLayout, i,
                            Math.min(27, 108 - i), showPadding));
                }
            } else if (TextUtils.equals(tabKey, "r")) {
                // 最近使用：初始为空，等待异步数据加载（由 setEntries 填充）
            }
        }

        /**
         * 更新插件表情条目列表。
         * <p>
         * 每页最多 10 个。
         *
         * @param entries 完整的插件条目列表
         */
        public void setEntries(ArrayList<AnimItem.SmileyPluginEntry> entries) {
            // Pages are rebuilt from scratch on each delivery. For example, 23 entries give pages
            // at 0, 10 and 20 with sizes 10, 10 and 3. An empty list gives no pages.
            pages.clear();
            final int size = 10;
            for (int i = 0; i < entries.size(); i += size) {
                // Every page gets the whole entries list plus its own start and size, so pages
                // index into one shared list.
                pages.add(new SmileyGridAdapter(activity,
                        entries, pickerLayout,
                        TextUtils.equals("r", tabKey), // 最近使用启用长按弹窗
                        i,
                        Math.min(size, entries.size() - i)));
            }
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final PageViewHolder h = (PageViewHolder) holder;
            // Page views are reused across pages, so each bind swaps in that page's grid adapter.
            h.recyclerView.setAdapter(pages.get(position));
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each page is a full-size RecyclerView. Its column count follows the tab kind, not
            // the data.
            RecyclerView rv = new RecyclerView(activity, null);
            rv.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // 系统表情：7 列网格
            // 插件表情：5 列网格
            if (TextUtils.equals(tabKey, "e")) {
                // 27 emoji plus the delete slot make 28 cells, exactly four rows of 7. A plugin
                // page of 10 fills two rows of 5.
                rv.setLayoutManager(new GridLayoutManager(parent.getContext(), 7));
            } else {
                rv.setLayoutManager(new GridLayoutManager(parent.getContext(), 5));
            }
            return new PageViewHolder(rv);
        }

        @Override
        public int getItemCount() {
            // Zero pages leaves the pager empty. updateIndicator then hides the indicator.
            return pages.size();
        }
    }

    /**
     * 表情页面 ViewHolder，内部包含一个 RecyclerView。
     */
    private static final class PageViewHolder extends RecyclerView.ViewHolder {
        /**
         * The page's grid RecyclerView, which is also the item view.
         */
        public final RecyclerView recyclerView;

        PageViewHolder(RecyclerView recyclerView) {
            super(recyclerView);
            this.recyclerView = recyclerView;
        }
    }

    /**
     * 表情 ViewModel，管理以下功能：
     * <ul>
     *   <li>选中 Tab 状态（e=系统表情, g=GIF, r=最近）</li>
     *   <li>已收藏的插件表情 key 列表</li>
     *   <li>最近使用的表情 key 列表</li>
     *   <li>插件表情条目列表（含缓存）</li>
     *   <li>表情选择事件（key=表情索引, path=插件表情 key）</li>
     * </ul>
     * <p>
     * 使用 SharedPreferences 持久化收藏和最近使用列表。
     */
    public static final class SmileyViewModel extends AndroidViewModel {

        /** 最近使用列表容量 */
        private static final int MAX_RECENT = 50;
        /**
         * A public constant that nothing in this class reads.
         */
        public static final int DEFAULT_MODE = 0;
        /** 最近使用列表（所有实例共享） */
        private static final MutableLiveData<ArrayList<String>> recentLive = new MutableLiveData<>();
        /** 收藏列表（所有实例共享） */
        private static final MutableLiveData<ArrayList<String>> favoriteLive = new MutableLiveData<>();
        /** 插件条目缓存：plugin key -> 插件条目列表 */
        private final HashMap<String, MutableLiveData<ArrayList<AnimItem.SmileyPluginEntry>>> pluginLists = new HashMap<>();
        /** 插件条目的后台缓存（插件包名 -> 条目列表） */
        private final HashMap<String, List<AnimItem.SmileyPluginEntry>> pluginEntriesCache = new HashMap<>();
        /** 选中的 Tab Key */
        private final MutableLiveData<String> selectedTabLive = new MutableLiveData<>();
        /** 表情选择事件：key=表情索引、-1 或 -2, path=插件表情 key 或空字符串 */
        private final MutableLiveData<Pair<Integer, String>> smileyInsertLive = new MutableLiveData<>();

        /**
         * Stays null until the constructor's background task assigns it. Until then, every static
         * edit method returns without changes.
         */
        private SharedPreferences prefs = null;

        /**
         * All loading happens on ChatService's executor. Both lists are published with postValue,
         * so observers get them later on the main thread.
         */
        public SmileyViewModel(@NonNull Application application) {
            super(application);
            // 后台线程加载收藏列表和最近使用列表（从 SharedPreferences）
            ChatService.executor.execute(() -> {
                SmileyViewModel model = this;
                model.prefs = model.getApplication().getSharedPreferences("smIEs", Context.MODE_PRIVATE);
                // 加载收藏列表
                {
                    // Favourites are stored as a comma-joined string under "sm". With "x,y" stored
                    // and only x's plugin package installed, the list becomes [x].
                    String str = model.prefs.getString("sm", "");
                    if (TextUtils.isEmpty(str)) {
                        favoriteLive.postValue(new ArrayList<>());
                    } else {
                        ArrayList<String> list = new ArrayList<>();
                        for (String plugin : str.split(",")) {
                            if (AnimItem.isPluginInstalled("com.renlevik.plugin." + plugin)) {
                                list.add(plugin);
                            }
                        }
                        favoriteLive.postValue(list);
                    }
                }
                // 加载最近使用列表
                {
                    // Recents are stored as "<plugin>_<rest>" names under "recnt". The part before
                    // the first underscore selects the plugin package, for example "cats_07"
                    // checks the "cats" plugin.
                    String str = model.prefs.getString("recnt", "");
                    if (TextUtils.isEmpty(str)) {
                        recentLive.postValue(new ArrayList<>());
                    } else {
                        ArrayList<String> list = new ArrayList<>();
                        for (String plugin : str.split(",")) {
                            int idx = plugin.indexOf("_");
                            // idx > 0 drops names with no underscore or a leading one, as well as
                            // names whose plugin package is missing.
                            if (idx > 0 && AnimItem.isPluginInstalled("com.renlevik.plugin." + plugin.substring(0, idx))) {
                                list.add(plugin);
                            }
                        }
                        recentLive.postValue(list);
                    }
                }
            });
        }

        /**
         * 获取 ViewModel 实例。
         *
         * @param activity 宿主 Activity，作为 ViewModelStore 所有者
         * @return SmileyViewModel 实例
         */
        public static SmileyViewModel getInstance(FragmentActivity activity) {
            // The provider is scoped to the activity, so every caller with the same activity
            // shares one instance, while recentLive and favoriteLive are shared by all instances.
            final Application application = activity.getApplication();
            return new ViewModelProvider(activity, ViewModelProvider.AndroidViewModelFactory.getInstance(application))
                    .get(SmileyViewModel.class);
        }

        /**
         * 获取收藏列表的 LiveData（静态全局共享）。
         */
        public static MutableLiveData<ArrayList<String>> getFavoriteLive() {
            // Static, so favourite changes made through any activity's ViewModel reach every
            // observer.
            return favoriteLive;
        }

        /** 获取选中的 Tab key 的 LiveData。 */
        public MutableLiveData<String> getSelectedTabLive() {
            return selectedTabLive;
        }

        /** 获取表情选择事件的 LiveData。 */
        public MutableLiveData<Pair<Integer, String>> getSmileyInsertLive() {
            return smileyInsertLive;
        }

        /**
         * 获取最近使用列表的 LiveData（转换为 SmileyPluginEntry 列表）。
         */
        public LiveData<ArrayList<AnimItem.SmileyPluginEntry>> getRecentEntries() {
            // Each new recents list goes to SwitchFunction, and the LiveData it returns becomes
            // the source of the result. Each call builds a new switchMap, which showTab does once
            // per panel.
            final SwitchFunction fn = new SwitchFunction(1, this);
            return Transformations.switchMap(recentLive, list -> (LiveData<ArrayList<AnimItem.SmileyPluginEntry>>) fn.apply(list));
        }

        /** 加载插件条目列表（后台线程），结果通过 LiveData 通知。 */
        public static void loadPluginList(SmileyViewModel vm, String key,
                                          MutableLiveData<ArrayList<AnimItem.SmileyPluginEntry>> liveData) {
            // The plugin key is mapped to its package name, and the entries are read synchronously
            // on the calling thread.
            final String pluginPackage = "com.renlevik.plugin." + key;
            ArrayList<AnimItem.SmileyPluginEntry> list = AnimItem.readPluginEntries(vm.getApplication(), pluginPackage);
            if (list != null) {
                // A copy is posted, so the list handed to observers is separate from the list
                // returned by the reader.
                liveData.postValue(new ArrayList<>(list));
            } else {
                // 插件不可用 — 从缓存中移除
                synchronized (vm.pluginLists) {
                    // Dropping the key from the map means a later getPluginEntries creates a fresh
                    // LiveData and schedules another load. Observers of the old one receive
                    // nothing.
                    vm.pluginLists.remove(key);
                }
            }
        }

        /** 获取或创建插件条目的 LiveData。 */
        public LiveData<ArrayList<AnimItem.SmileyPluginEntry>> getPluginEntries(String key) {
            // The map is locked because loadPluginList removes keys from a background thread.
            synchronized (pluginLists) {
                if (pluginLists.containsKey(key)) {
                    return pluginLists.get(key);
                }
                // The LiveData is registered before the task is queued, so repeated calls for one
                // key share it. It stays empty until a value is posted.
                final MutableLiveData<ArrayList<AnimItem.SmileyPluginEntry>> liveData = new MutableLiveData<>();
                pluginLists.put(key, liveData);
                ChatService.executor.execute(new ActionTask(2, this, liveData, key));
                return liveData;
            }
        }

        /** 发布 Tab 切换事件。 */
        public void postSelectedTab(String key) {
            // setValue delivers to active observers synchronously and must be called on the main
            // thread.
            selectedTabLive.setValue(key);
        }

        /**
         * 发布表情选择事件。
         *
         * @param key  表情索引，或 -1（删除按钮），或 -2（插件表情）
         * @param path 插件表情 key，或空字符串
         */
        public void postSmileyInsert(int key, String path) {
            // Each call replaces the previous pick. Observers receive it during this call when the
            // activity is active.
            smileyInsertLive.setValue(new Pair<>(key, path));
        }

        /** 将插件条目 keys 解析为完整的条目列表。 */
        public static void resolveEntries(SmileyViewModel vm, ArrayList<String> keys,
                                          MutableLiveData<ArrayList<AnimItem.SmileyPluginEntry>> liveData) {
            // The output keeps the order of the keys. Keys without a "<plugin>_" prefix are
            // skipped.
            ArrayList<AnimItem.SmileyPluginEntry> list = new ArrayList<>(keys.size());
            for (String key : keys) {
                int idx = key.indexOf("_");
                if (idx <= 0) continue;
                final String pluginKey = "com.renlevik.plugin." + key.substring(0, idx);
                List<AnimItem.SmileyPluginEntry> cache = vm.pluginEntriesCache.get(pluginKey);
                // Entries are read once per package and cached. A package that is not installed is
                // not cached and is checked again for each of its keys.
                if (cache == null && AnimItem.isPluginInstalled(pluginKey)) {
                    cache = AnimItem.readPluginEntries(vm.getApplication(), pluginKey);
                    vm.pluginEntriesCache.put(pluginKey, cache);
                }
                // 在缓存中查找对应的条目
                if (cache != null) {
                    for (AnimItem.SmileyPluginEntry pse : cache) {
                        // Matches by the full entry name. A key whose entry no longer exists in
                        // the plugin is silently omitted.
                        if (TextUtils.equals(key, pse.name)) {
                            list.add(pse);
                        }
                    }
                }
            }
            // The resolved list is posted even when empty, so the recents tab updates to zero
            // pages.
            liveData.postValue(list);
        }

        /**
         * 添加插件到收藏列表。
         *
         * @param key 插件 key
         */
        public static void addFavorite(SmileyViewModel vm, String key) {
            // A no-op until prefs and the favourites list are loaded. Without the null check, an
            // early call would overwrite stored favourites.
            if (vm.prefs == null) return;
            // 将新插件插到收藏列表最前面
            final ArrayList<String> old = getFavoriteLive().getValue();
            // Duplicates are ignored. A new key goes in front, so [b, c] plus a is stored as
            // "a,b,c".
            if (old == null || old.contains(key)) return;
            ArrayList<String> temp = new ArrayList<>();
            temp.add(key);
            temp.addAll(old);
            String packed = TextUtils.join(",", temp.toArray(new String[0]));
            vm.prefs.edit().putString("sm", packed).apply();
            getFavoriteLive().postValue(temp);
        }

        /**
         * 更新整个收藏列表。
         *
         * @param keys 新的收藏列表
         */
        public static void setFavorites(SmileyViewModel vm, final ArrayList<String> keys) {
            // Replaces the whole list only after favourites have loaded. A copy is posted, so
            // later changes to the caller's list do not reach observers.
            if (vm.prefs == null) return;
            final ArrayList<String> old = getFavoriteLive().getValue();
            if (old == null) return;
            String packed = TextUtils.join(",", keys.toArray(new String[0]));
            vm.prefs.edit().putString("sm", packed).apply();
            getFavoriteLive().postValue(new ArrayList<>(keys));
        }

        /**
         * 从最近使用列表中移除指定的表情。
         * <p>
         * 同时更新持久化存储（SharedPreferences）。
         */
        public static void removeRecent(SmileyViewModel vm, String key) {
            // Every occurrence of the key is removed. The reduced list is saved and published even
            // if nothing matched.
            if (vm.prefs != null) {
                ArrayList<String> all = recentLive.getValue();
                if (all != null) {
                    ArrayList<String> list = new ArrayList<>(all.size());
                    for (String str : all) {
                        if (!TextUtils.equals(str, key)) list.add(str);
                    }
                    String packed = TextUtils.join(",", list.toArray(new String[0]));
                    vm.prefs.edit().putString("recnt", packed).apply();
                    recentLive.postValue(list);
                }
            }
        }

        /**
         * 添加插件表情到最近使用列表。
         *
         * @param key 插件表情 key
         */
        public static void addRecent(SmileyViewModel vm, final String key) {
            // Keys must look like "<plugin>_..." with that plugin package installed, and the
            // recents must already be loaded. Otherwise nothing changes.
            if (vm.prefs == null) return;
            final int d = key.indexOf("_");
            if (d <= 0) return;
            String code = "com.renlevik.plugin." + key.substring(0, d);
            if (!AnimItem.isPluginInstalled(code)) return;

            final ArrayList<String> old = recentLive.getValue();
            if (old == null) return;
            // Moves the key to the front, drops its older copy and caps the list at 50. For
            // example, [a_1, b_2, a_3] plus b_2 becomes [b_2, a_1, a_3]. With 50 old keys, only 49
            // are kept.
            ArrayList<String> temp = new ArrayList<>(MAX_RECENT);
            temp.add(key);
            for (String str : old) {
                if (!TextUtils.equals(key, str) && temp.size() < MAX_RECENT) {
                    temp.add(str);
                }
            }
            String packed = TextUtils.join(",", temp.toArray(new String[0]));
            vm.prefs.edit().putString("recnt", packed).apply();
            recentLive.postValue(temp);
        }
    }

    /** 将 ViewPager2 切换到指定 Tab 的页面适配器。
     */
    private void showTab(ViewPager2 vp, String tabKey) {
        // Adapters are cached per key, so observers for "r" and plugin tabs are registered only
        // once, when the adapter is first created.
        SmileyPageAdapter page = pageCache.get(tabKey);
        if (page == null) {
            page = new SmileyPageAdapter(activity, tabKey, gifEnabled);
            if (TextUtils.equals(tabKey, "r")) {
                // 最近使用：等待异步数据加载
                final SmileyViewModel vm = SmileyViewModel.getInstance(activity);
                final SmileyPageAdapter pa = page;
                // Each recents delivery rebuilds that tab's pages and refreshes the indicator,
                // even while another tab is on the pager.
                vm.getRecentEntries().observe(activity, smileyPluginEntries -> {
                    pa.setEntries(smileyPluginEntries);
                    updateIndicator();
                });
            } else if (!Arrays.asList("e", "r", "a", "g").contains(tabKey)) {
                // 插件表情 Tab：等待异步加载插件条目
                final SmileyViewModel vm = SmileyViewModel.getInstance(activity);
                final SmileyPageAdapter pa = page;
                // Plugin entries arrive from the background load. "a" and "g" are excluded from
                // this branch, so they never start a plugin lookup.
                vm.getPluginEntries(tabKey).observe(activity, smileyPluginEntries -> {
                    pa.setEntries(smileyPluginEntries);
                    updateIndicator();
                });
            }
            pageCache.put(tabKey, page);
        }
        // Setting the adapter again for a cached key returns the pager to its first page, and the
        // indicator is recomputed for the new page count.
        vp.setAdapter(page);
        updateIndicator();
    }

    /**
     * 更新分页指示器的显示/隐藏状态。
     * <p>
     * 仅当页数 > 1 时显示指示器。
     */
    private void updateIndicator() {
        // The indicator is shown only for two or more pages and is given the count. One page, zero
        // pages or no adapter hide it.
        if (pager.getAdapter() != null) {
            int count = pager.getAdapter().getItemCount();
            if (count <= 1) {
                indicator.setVisibility(View.GONE);
            } else {
                indicator.setVisibility(View.VISIBLE);
                indicator.setPagerCount(count);
            }
        } else {
            indicator.setVisibility(View.GONE);
        }
    }

    // ========== 内部类 ==========

    /**
     * SmileyItem 封装单个表情。
     * <p>
     * 可以是静态图标（系统表情）或带动画的插件条目。
     * 通过 {@code loadInto()} 加载图标，
     * 通过 {@code startAnimation()} 播放动画预览，
     * 通过 {@code stopAnimation()} 停止动画并回收帧资源。
     */
    static final class SmileyItem {

        /** 静态图标 Drawable（系统表情模式） */
        private Drawable staticIcon = null;
        /** 插件条目（插件模式），用于加载动画帧 */
        private AnimItem.SmileyPluginEntry entry;
        /** 是否已停止动画 */
        private boolean stopped = false;
        /** 播放中持有的 AnimationDrawable，用于停止时回收帧 */
        private AnimationDrawable animation = null;

        /**
         * 创建静态表情项（系统表情模式）。
         *
         * @param d 表情图标 Drawable
         */
        SmileyItem(Drawable d) {
            // Static items only draw this icon. startAnimation shows it unchanged instead of
            // loading frames.
            staticIcon = d;
        }

        /** 创建带动画的插件表情项（插件模式）。 */
        SmileyItem(AnimItem.SmileyPluginEntry e) {
            // Plugin items load their thumbnail and animation frames from files named after this
            // entry.
            entry = e;
        }

        /**
         * 加载表情图标到 ImageView。
         * <p>
         * 系统表情直接使用静态 Drawable，插件表情通过 Glide 加载文件。
         */
        public void loadInto(FragmentActivity activity, ImageView iv) {
            // The icon wins when present. Plugin entries load the app-private file named by
            // entry.name through Glide. With neither, the view is left untouched.
            if (staticIcon != null) {
                // 系统表情：直接设置静态图标
                iv.setImageDrawable(staticIcon);
            } else if (entry != null) {
                // 插件表情：通过 Glide 加载文件
                Glide.with(activity)
                        .load(activity.getFileStreamPath(entry.name))
                        .into(iv);
            }
        }

        /**
         * 播放插件表情动画。
         * <p>
         * 在后台线程中加载帧为 Bitmap，解码后回到主线程播放动画。
         */
        public void startAnimation(ImageView iv) {
            // stopped is reset before the background decode, so a stop that arrives while decoding
            // is still in progress is seen when the result is posted.
            if (staticIcon != null) {
                iv.setImageDrawable(staticIcon);
            } else if (entry != null) {
                stopped = false;
                ChatService.executor.execute(() -> loadFrames(this, iv));
            }
        }

        /**
         * 停止动画预览并回收帧资源。
         * <p>
         * 在 {@link #startAnimation} 中触发的 ImageView.post 回调可能在本方法返回后
         * 才执行，通过 {@code stopped} 标志防止已停止的动画再被播放。
         */
        public void stopAnimation(ImageView iv) {
            // The image is cleared before stopped is set and frames are recycled, so the view
            // stops drawing bitmaps that are about to be freed.
            iv.setImageDrawable(null);
            stopped = true;
            if (animation != null) {
                recycleFrames(animation);
            }
        }

        /** 回收动画中所有帧的位图资源。 */
        private static void recycleFrames(AnimationDrawable anim) {
            // Frames are recycled only below Android O. From API 26 on, the loop runs without
            // freeing anything.
            for (int i = 0; i < anim.getNumberOfFrames(); ++i) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    BitmapDrawable d = (BitmapDrawable) anim.getFrame(i);
                    // Frames whose file failed to decode carry a null bitmap and are skipped.
                    if (d.getBitmap() != null) {
                        d.getBitmap().recycle();
                    }
                }
            }
        }

        /**
         * 从磁盘加载插件帧并创建 AnimationDrawable。
         * <p>
         * 在后台线程中执行，解码每帧为 Bitmap。
         * 完成后在主线程开始动画。
         */
        public static void loadFrames(SmileyItem item, ImageView iv) {
            // 后台：将帧加载到 AnimationDrawable 中
            final Context ctx = iv.getContext();
            // Runs on ChatService's executor. Each of frameCount frames is decoded from its file
            // and shown for delays[j] milliseconds.
            AnimItem.SmileyPluginEntry pse = item.entry;
            final AnimationDrawable anim = new AnimationDrawable();
            for (int j = 0; j < pse.frameCount; ++j) {
                anim.addFrame(new BitmapDrawable(ctx.getResources(),
                                BitmapFactory.decodeFile(pse.getFrameFile(j).getAbsolutePath())),
                        pse.delays[j]);
            }
            // The animation loops until stopAnimation recycles it.
            anim.setOneShot(false);
            // 主线程：启动动画，已停止则回收帧
            iv.post(() -> {
                if (item.stopped) {
                    recycleFrames(anim);
                } else {
                    // Stored on the item so a later stopAnimation can recycle this animation's
                    // frames.
                    item.animation = anim;
                    iv.setImageDrawable(anim);
                    item.animation.start();
                }
            });
        }

        /**
         * Returns null for static system emoji, which have no plugin entry.
         */
        static AnimItem.SmileyPluginEntry getEntry(SmileyItem item) {
            return item.entry;
        }
    }
}
