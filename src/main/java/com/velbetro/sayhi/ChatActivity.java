package com.velbetro.sayhi;

import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.common.GoogleApiAvailability;
import com.renlevik.view.arcmenu.ArcMenuFlat;

import common.customview.CustomAlertBuilderNew;
import common.customview.CustomAlertBuilderRecyclerView;
import common.customview.MyEditText;
import common.customview.RevealColorView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;

import app.call.AvatarHelper;
import app.call.MainScreen;
import app.call.ui.MessageSink;
import app.call.ui.SessionHolder;
import app.chat.Contact;
import app.billing.ActivityNavigator;
import app.billing.AppUtil;
import app.billing.ChatLauncher;
import app.billing.PermissionRequester;
import app.buddy.AppPrefs;
import app.buddy.BuddyStore;
import app.buddy.CdnConfig;
import app.buddy.ChatActivityCallback;
import app.buddy.ChatCancelListener;
import app.buddy.ChatClickListener;
import app.buddy.ChatClickListener2;
import app.buddy.ChatRefreshTask;
import app.buddy.DeferredAction;
import app.buddy.MessageProtocol;
import app.buddy.NotificationHelper;
import app.buddy.SettingsLinkListener;
import app.dialog.Dialogs;
import app.dialog.MessageDetailsDialog;
import app.dialog.MessageItemDialog;
import app.renlarel.ChatListItemBinder;
import app.renlarel.GiftInputController;
import app.provider.AimPadNotes;
import app.provider.RecentPadNotes;
import app.recycler.ChatCursorAdapter;
import app.recycler.GiftAdapter;
import app.request.ActionHandler;
import theme.ThemeHelper;
import network.CallStateChecker;
import log.Logger;
import app.data.CursorLiveData;
import tasks.DelayedTask;

import live.brainbattle.R;
import live.brainbattle.Tracking;
import live.brainbattle.TrackingInstant;

public class ChatActivity extends SwipeActionBarActivity
        implements View.OnClickListener, SessionHolder,
        MessageSink, SwipeRefreshLayout.OnRefreshListener, SensorEventListener {

    private static final String TAG = "ChatActivity";
    /**
     * Columns read from each message row; ChatCursorLoader returns this same shared array as its
     * query projection.
     */
    public static final String[] projection = {
            "_id",
            "note",
            "myself",
            "created",
            "tm"
    };

    /**
     * Created in ChatFragment.onActivityCreated, so it is null until then; the receiver, send
     * paths and onRefresh all dereference it.
     */
    protected ChatCursorAdapter messageAdapter;

    /**
     * Current contact. bindChat copies fields into this object, while onActivityResult for request
     * 155 replaces it outright.
     */
    public Contact chat;
    protected View historyView;
    /**
     * Read from the live.10.dt3 extra only on the stored-id launch path, otherwise 0; it is passed
     * to the history screen and is the fallback view-model key.
     */
    private int historyOffset;

    /**
     * Set in ChatFragment.onCreateView; setInputText checks it for null because it does not exist
     * before the view is built.
     */
    protected GiftInputController inputPanel;

    /**
     * Saved in onCreate so the fragment can read shared text from the same intent through
     * getLaunchIntent.
     */
    private Intent launchIntent;
    protected Menu optionsMenu;

    /**
     * Starts true and is flipped by onPause/onResume; key handling and generic error toasts are
     * suppressed while it is false.
     */
    boolean isResumed = true;
    protected SwipeRefreshLayout refreshLayout;
    protected RecyclerView recyclerView;

    protected MyEditText inputEditText;
    /**
     * Created at the end of onCreate; photo capture and permission results depend on it, hence the
     * null check in onRequestPermissionsResult.
     */
    private PermissionRequester permissionHelper = null;

    /**
     * Shared IMWrapper singleton used for sending messages and clearing notifications.
     */
    protected final IMWrapper dataManager = IMWrapper.getInstance();

    /**
     * Assigned in onCreateOptionsMenu and read by sendMessage, so sending needs the options menu
     * to exist first.
     */
    private MenuItem translationItem;

    /**
     * Registered in onStart and unregistered in onStop with receiverFilter, so broadcasts are
     * handled only while the activity is started.
     */
    private final BroadcastReceiver receiver = new MessageReceiver();

    /**
     * Dispatches the four broadcast actions in receiverFilter; it runs on the main thread and uses
     * the activity's fields directly.
     */
    public final class MessageReceiver extends BroadcastReceiver {
        public final ChatActivity chatActivity = ChatActivity.this;

        @Override
        public final void onReceive(Context ctx1, Intent it1) {
            // Any exception in the handlers, including a missing action or a null adapter, is
            // logged here so the receiver never throws.
            try {
                final String act = it1.getAction();
                // New message: clears the notification and appends a row at position
                // getItemCount(), the slot just past the current end.
                if (act.equals("live.10.nmsg")) {
                    dataManager.removeNotification();
                    messageAdapter.notifyItemInserted(messageAdapter.getItemCount());
                    final String dt2 = it1.getStringExtra("live.10.dt2");
                    // Follow-up work is queued on ChatService.executor only when the message
                    // belongs to the contact shown here.
                    if (dt2 != null && dt2.equals(chat.hiNo)) {
                        if (null != messageAdapter) {
                            ChatService.executor.execute(
                                    new UiActionRunnable(0, this)
                            );
                        }
                    }
                } else if (act.equals("live.10.emsg")) {
                    // Error code from the extra, -1 when absent. 192 and 122 show fixed toasts,
                    // 407 and 404 also close the screen, 204 is ignored, and any other code toasts
                    // the server text.
                    final int dt = it1.getIntExtra("live.10.dt", -1);
                    if (dt == 192) {
                        AppUtil.showLongToast(ChatActivity.this, R.string.error_action_too_fast);
                    } else if (dt == 122) {
                        AppUtil.showLongToast(ChatActivity.this, R.string.error_daily_limit_reached);
                    } else if (dt == 407) {
                        // For 407 the toast text comes from the live.10.dt2 extra and the chat
                        // closes.
                        final String msg = it1.getStringExtra("live.10.dt2");
                        AppUtil.showLongToast(ChatActivity.this, msg);
                        finish();
                    } else if (dt == 404) {
                        // For 404 the user is told to update, the store page is opened, and the
                        // chat closes.
                        AppUtil.showLongToast(ChatActivity.this, R.string.please_update_to_latest_version);
                        BuddyStore.openMarketPage(ChatActivity.this);
                        finish();
                    } else if (dt != 204) {
                        // The generic error toast is skipped while paused, unlike the other codes
                        // above.
                        if (!isResumed) return;
                        final String msg = it1.getStringExtra("live.10.dt2");
                        // Falls back to the literal "error" when the broadcast carries no message
                        // text.
                        if (msg != null) {
                            AppUtil.showLongToast(ChatActivity.this, msg);
                        } else {
                            AppUtil.showLongToast(ChatActivity.this, "error");
                        }
                    }
                } else if (act.equals("bdy.up10")) {
                    // Contact update: applied only when its hiNo matches the open chat, copying
                    // the new fields through bindChat.
                    final Contact cht = it1.getParcelableExtra("live.10.dt");
                    if (cht != null && cht.hiNo.equals(chat.hiNo)) {
                        bindChat(cht);
                    }
                } else if (act.equals("10.animadded")) {
                    // A sticker path added elsewhere is pushed into the input panel's recent list.
                    String path = it1.getStringExtra("live.10.dt");
                    inputPanel.inputHelper.addRecentStamp(
                            path);
                }
            } catch (Exception e) {
                Log.e(TAG, "ERROR in onReceive");
                e.printStackTrace();
            }
        }
    }

    /**
     * Built once in the constructor and reused for every onStart registration.
     */
    private final IntentFilter receiverFilter;

    public ChatActivity() {
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    updateTitle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Exactly these four actions reach MessageReceiver; a new broadcast type needs both an
        // addAction here and a branch in onReceive.
        receiverFilter = new IntentFilter();
        receiverFilter.addAction("live.10.emsg");
        receiverFilter.addAction("live.10.nmsg");
        receiverFilter.addAction("bdy.up10");
        receiverFilter.addAction("10.animadded");
    }

    /**
     * Content query for one conversation's messages, parameterised by the numeric key computed in
     * ChatFragment.onActivityCreated.
     */
    public static final class ChatCursorLoader extends CursorLiveData.ContentQuery {
        private final long chatId;

        public ChatCursorLoader(
                Application app, long chatId) {
            super(app);
            this.chatId = chatId;
        }

        @Override
        public final Uri getUri() {
            // Appends title and the key as path segments, e.g. key 96354 gives
            // CONTENT_URI/title/96354.
            return AimPadNotes.CONTENT_URI.buildUpon()
                    .appendPath("title")
                    .appendPath("" + chatId)
                    .build();
        }

        @Override
        public final String[] getProjection() {
            return projection;
        }
    }

    /**
     * Holds the message query so it survives configuration changes; the factory below is the only
     * way it is constructed.
     */
    public static final class ChatViewModel extends AndroidViewModel {

        protected final ChatCursorLoader query;

        public ChatViewModel(Application application, long chatId) {
            super(application);
            query = new ChatCursorLoader(application, chatId);
        }

        @Override
        protected final void onCleared() {
            // Closes the last cursor the query delivered when the model is discarded; a null value
            // means nothing was loaded yet.
            Cursor c = query.getValue();
            if (c != null) c.close();
        }

        /**
         * Passes the application and key into ChatViewModel, which has no no-argument constructor.
         */
        public static final class ChatViewModelFactory
                extends ViewModelProvider.NewInstanceFactory {

            private final Application application;
            private final long chatId;

            public ChatViewModelFactory(
                    Application application, long chatId) {
                super();
                this.application = application;
                this.chatId = chatId;
            }

            @SuppressWarnings("unchecked")
            @Override
            public final <T extends ViewModel> T create(
                    Class<T> modelClass) {
                // modelClass is ignored, so this factory must only be asked for ChatViewModel.
                return (T) new ChatViewModel(application, chatId);
            }
        }
    }

    /**
     * Builds the chat layout, wires the message list to its view model, and shows the arc menu and
     * the push-notification hint.
     */
    public static class ChatFragment
            extends Fragment
            implements View.OnClickListener {

        protected ChatActivity chatActivity;
        protected ArcMenuFlat arcMenu;
        protected RevealColorView revealView;
        /**
         * Pending auto-hide for the notification hint; kept so the close and settings handlers can
         * cancel it before it fires.
         */
        private DelayedTask hideHintRunnable;

        /**
         * Hides the hint with the slide-out animation; the fragment argument is not used.
         */
        public static void dismissHint(ChatFragment frag, View itemView) {
            animateHintView(itemView, false, true);
        }

        /**
         * Cancels the scheduled auto-hide first so it cannot run again on an already hidden view,
         * then animates the hint away.
         */
        public static void dismissHintCallback(ChatFragment frag, View v1) {
            v1.removeCallbacks(frag.hideHintRunnable);
            animateHintView(v1, false, true);
        }

        /**
         * Sends the user to the settings screen for whichever check failed: app-level
         * notifications first, then the channel. Request code 101 makes onActivityResult re-check
         * the hint on return.
         */
        public static void openNotificationSettings(ChatFragment frag, View v1) {
            if (!NotificationManagerCompat.from(frag.getActivity()).areNotificationsEnabled()) {
                v1.removeCallbacks(frag.hideHintRunnable);
                Context context = frag.getContext();
                Intent intent = new Intent(
                        "android.settings.APP_NOTIFICATION_SETTINGS"
                );
                // The package name is put under the standard extra key and also under
                // app_package/app_uid, so settings screens reading either form can find the app.
                intent.putExtra(
                        "android.provider.extra.APP_PACKAGE",
                        context.getPackageName());
                intent.putExtra(
                        "app_package",
                        context.getPackageName()
                );
                intent.putExtra(
                        "app_uid",
                        context.getApplicationInfo().uid
                );
                try {
                    frag.startActivityForResult(intent, 101);
                } catch (Exception e) {
                    e.printStackTrace();
                    // If the notification settings screen cannot be started, falls back to the app
                    // details page; a second failure is only printed.
                    intent = new Intent(
                            android.provider.Settings
                                    .ACTION_APPLICATION_DETAILS_SETTINGS
                    );
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setData(Uri.parse(
                            "package:" + context.getPackageName())
                    );
                    try {
                        frag.startActivityForResult(intent, 101);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            } else if (!NotificationHelper.ensureChannel(frag.getActivity())) {
                // Notifications are on but ensureChannel failed; the channel-settings screen for
                // 10s_notif is only opened on Android O and later, and nothing happens below that.
                v1.removeCallbacks(frag.hideHintRunnable);
                Context context = frag.getContext();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Intent intent = new Intent("android.settings.CHANNEL_NOTIFICATION_SETTINGS");
                    intent.putExtra(
                            "android.provider.extra.APP_PACKAGE",
                            context.getPackageName());
                    intent.putExtra(
                            "android.provider.extra.CHANNEL_ID",
                            "10s_notif"
                    );
                    frag.startActivityForResult(intent, 101);
                }
            }
        }

        /**
         * Shows or hides the notification hint. firstTimeShow is true on creation and false after
         * returning from settings, and it decides which transition animates.
         */
        private void updateNotifyHint(boolean firstTimeShow) {
            FragmentActivity activity = getActivity();
            boolean isGoogleServiceAvailable = false;
            try {
                // Only a zero result from Play services counts as available; an exception leaves
                // the flag false and the hint untouched.
                isGoogleServiceAvailable = (0 ==
                        GoogleApiAvailability.getInstance()
                                .isGooglePlayServicesAvailable(activity));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!isGoogleServiceAvailable) return;

            final View root = getView();
            View itemView = root.findViewById(R.id.notify_hint);

            // The hint is hidden only when notifications are enabled and the channel check also
            // passes.
            if (NotificationManagerCompat.from(getActivity()).areNotificationsEnabled()
                    && NotificationHelper.ensureChannel(getActivity())
            ) {
                // Already fine: hidden instantly on first show, animated away when coming back
                // from settings.
                animateHintView(itemView, false, !firstTimeShow);
            } else {
                // Needs action: slides in on first show and appears without animation after
                // returning from settings.
                animateHintView(itemView, true, firstTimeShow);
                if (chatActivity.chat != null) {
                    TextView ttv = (TextView) itemView.findViewById(
                            R.id.notify_hint_title
                    );
                    String str = getString(R.string.push_on_hint,
                            chatActivity.chat.getDisplayName(getActivity()));

                    ttv.setText(str);
                }
                View btn = itemView.findViewById(
                        R.id.action_open_notification
                );
                // Both buttons get handlers that cancel hideHintRunnable, so clicks and the timer
                // do not both hide the view.
                btn.setOnClickListener(new ChatClickListener2(this, itemView));
                itemView.findViewById(android.R.id.closeButton)
                        .setOnClickListener(new ChatClickListener(1, itemView, this));

                // Auto-hide after 10000 ms; a new DelayedTask replaces the field on each call.
                hideHintRunnable = new DelayedTask(this, 4, itemView);
                itemView.postDelayed(hideHintRunnable, 10000);
            }
        }

        /**
         * Slides the view by its own height and fades it, with show choosing the direction. When
         * anim is false, visibility is simply toggled.
         */
        private static void animateHintView(
                final View v, boolean show, boolean anim) {
            if (anim) {
                // coords holds from-Y, to-Y (in view heights), from-alpha and to-alpha. Show runs
                // -1→0 and 0.3→1, hide runs 0→-1 and 1→0.3.
                float[] coords = new float[4];
                if (show) {
                    coords[0] = -1.0f;
                    coords[1] = 0.0f;
                    coords[2] = 0.3f;
                    coords[3] = 1.0f;
                } else {
                    coords[0] = 0.0f;
                    coords[1] = -1.0f;
                    coords[2] = 1.0f;
                    coords[3] = 0.3f;
                }
                Animation itemAnim = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, coords[0],
                        Animation.RELATIVE_TO_SELF, coords[1]
                );
                itemAnim.setDuration(500);

                Animation alphaAnim = new AlphaAnimation(coords[2], coords[3]);
                alphaAnim.setDuration(500);

                // false keeps each child's own interpolator; both children last 500 ms so they end
                // together.
                final AnimationSet as = new AnimationSet(false);
                as.addAnimation(itemAnim);
                as.addAnimation(alphaAnim);

                if (show) {
                    // Made visible before the animation starts so the slide-in is drawn.
                    v.setVisibility(View.VISIBLE);
                } else {
                    as.setAnimationListener(
                            new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                    // ignored
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // GONE is posted rather than set inside the end callback, so
                                    // the view disappears only after the animation has finished.
                                    v.post(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    v.setVisibility(View.GONE);
                                                }
                                            }
                                    );
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                    // ignored
                                }
                            }
                    );
                }
                v.startAnimation(as);
            } else {
                // Non-animated path: a plain visibility switch with no listener.
                v.setVisibility(
                        show ? View.VISIBLE : View.GONE
                );
            }
        }

        @Override
        public final void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Runs after onCreateView, so recyclerView and inputEditText are already on the
            // activity and the adapter can be created here.
            chatActivity = (ChatActivity) getActivity();
            final View rootView = getView();

            arcMenu = (ArcMenuFlat) rootView.findViewById(R.id.arc_menu);
            arcMenu.reset();
            arcMenu.attachTo(chatActivity);
            // These item ids are the case labels in onClick: 192341 picture, 192343 game, 192342
            // gift.
            arcMenu.addItem(R.drawable.widget_icon_chat_send_pic, 192341, this.getString(R.string.tab_pic));
            arcMenu.addItem(R.drawable.widget_icon_chat_game, 192343, this.getString(R.string.play_game));
            arcMenu.addItem(R.drawable.widget_icon_chat_send_gift, 192342, this.getString(R.string.send_gift));
            arcMenu.setOnItemClickListener(this);
            arcMenu.buildItems();

            revealView = rootView.findViewById(R.id.reveal_color_view);
            // Creating the adapter here makes messageAdapter non-null for everything that runs
            // after the fragment's activity is created.
            chatActivity.messageAdapter = new ChatCursorAdapter(chatActivity,
                    this.chatActivity.chat,
                    chatActivity.recyclerView);
            chatActivity.recyclerView.setAdapter(chatActivity.messageAdapter);

            ChatService.setCurrentUser(chatActivity, chatActivity.chat);

            chatActivity.updateTitle();
            final Intent intent = getLaunchIntent(chatActivity);
            // Shared text with protocol type 12 is sent at once through onMessage. Any other text
            // is inserted at the cursor, replacing the current selection. A recreated screen
            // (savedInstanceState set) has already done this.
            if (savedInstanceState == null && intent.hasExtra("10.txt")) {
                final String msgTxt = intent.getStringExtra("10.txt");
                if (MessageProtocol.getProtocolType(msgTxt) != 12) {
                    TextView et = chatActivity.inputEditText;
                    int start = Math.min(et.getSelectionStart(), et.getSelectionEnd());
                    int end = Math.max(et.getSelectionStart(), et.getSelectionEnd());
                    SpannableStringBuilder spanText = AppUtil.buildSpannableText(chatActivity, msgTxt);
                    et.getEditableText().replace(start, end, spanText);
                } else {
                    chatActivity.onMessage(msgTxt);
                }
            }
            // Key for the message query: the hash of hiNo when it is non-empty, otherwise
            // historyOffset. For example, hiNo "abc" gives 96354.
            long startTime = (chatActivity.chat.hiNo.length() > 0)
                    ? chatActivity.chat.hiNo.hashCode()
                    : ChatActivity.getHistoryOffset(chatActivity);
            ChatActivity.ChatViewModel.ChatViewModelFactory mSessionListViewModelFactory =
                    new ChatActivity.ChatViewModel.ChatViewModelFactory(
                            getActivity().getApplication(), startTime
                    );

            // Scoped to the fragment's view-model store, so on recreation the existing model and
            // its cursor are reused and the factory key only matters the first time.
            ChatActivity.ChatViewModel mSessionViewModel = new ViewModelProvider(
                    getViewModelStore(),
                    mSessionListViewModelFactory).get(ChatActivity.ChatViewModel.class);

            // The fragment is the lifecycle owner, so cursor updates are delivered only while it
            // is active.
            mSessionViewModel.query.observe(this, new CursorObserver(this, 0));

            // First evaluation of the notification hint, with animations for a first show.
            updateNotifyHint(true);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // 101 is the code used for both settings launches, so returning from either
            // re-evaluates the hint without the first-show animation.
            if (101 == requestCode) {
                updateNotifyHint(false);
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }

        @Override
        public void onClick(View v) {
            // Reveal starts at the clicked view's centre in screen coordinates, e.g. a 40x60 view
            // at (100,200) reveals from (120,230).
            int[] pt = new int[2];
            v.getLocationOnScreen(pt);
            revealView.reveal(
                    pt[0] + v.getWidth() / 2,
                    pt[1] + v.getHeight() / 2
            );

            final ChatActivity act = (ChatActivity) this.getActivity();
            switch (v.getId()) {
                case 192341: {
                    arcMenu.collapse(45, 0);
                    // Picture: dialog id 1193 is built in onCreateDialog as the media-source list.
                    act.showDialog(1193);
                    break;
                }
                case 192343: {
                    arcMenu.collapse(45, 0);
                    // Game opens the chat flow in mode 2; the audio-call menu path uses mode 1.
                    AvatarHelper.openChat(chatActivity, chatActivity.chat, 2);
                    break;
                }
                case 192342: {
                    arcMenu.collapse(45, 0);

                    CustomAlertBuilderRecyclerView builder =
                            new CustomAlertBuilderRecyclerView(chatActivity, 1);
                    // The dialog is shown first so the GiftAdapter can be given the live dialog
                    // instance.
                    AlertDialog dlg = builder
                            .setTopIcon(R.drawable.img_points_big)
                            .setBanner(R.drawable.alert_dialog_banner_bkg,
                                    R.drawable.alert_dialog_banner_img)
                            .setTitle(R.string.send_gift)
                            .show();
                    builder.setAdapter(new GiftAdapter(chatActivity, dlg, chatActivity.chat.hiNo, 0, null));
                    break;
                }
            }
        }

        @Override
        public View onCreateView(
                LayoutInflater inflater,
                ViewGroup container,
                Bundle savedInstanceState) {

            // Builds the themed layout and wires the activity's views and listeners; the activity
            // keeps the references.
            ChatActivity act = (ChatActivity) getActivity();

            View view = ThemeHelper.inflateThemed(
                    act, R.layout.activity_chat, false);
            String chatId = act.chat.hiNo;

            act.inputPanel = new GiftInputController(act, view);

            act.historyView = view.findViewById(R.id.bt_view_history);
            act.historyView.setOnClickListener(act);

            RecyclerView listView = (RecyclerView) view.findViewById(android.R.id.list);
            View emptyView = view.findViewById(android.R.id.empty);

            // stackFromEnd keeps the newest messages pinned to the bottom of the list.
            LinearLayoutManager layoutManager = MainScreen.createLayoutManager();
            layoutManager.setStackFromEnd(true);
            listView.setLayoutManager(layoutManager);
            act.refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.progressbar);
            act.refreshLayout.setOnRefreshListener(act);

            ThemeHelper.applySwipeColors(act.refreshLayout);

            listView.addOnScrollListener(
                    new ChatScrollListener(act, layoutManager));

            act.recyclerView = listView;

            MyEditText et = (MyEditText) view.findViewById(R.id.et);
            try {
                // Restores an unsent draft saved by onDestroy and puts the cursor at its end;
                // lookup errors are only printed.
                CharSequence text = Tracking.getCachedText(act.chat.hiNo);
                if (!TextUtils.isEmpty(text)) {
                    et.setText(text);
                    et.setSelection(text.length());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            et.setOnKeyListener(
                    new ChatEnterKeyListener(act, et));

            act.inputEditText = et;

            UpdateResultCallback resultCallback = new UpdateResultCallback(0, act);
            // Keyboard-supplied content is routed through ActionHandler with an
            // UpdateResultCallback bound to the activity.
            et.setKeyBoardInputCallbackListener(new ActionHandler(act, resultCallback, 0));
            // The panel toggle, send button and header all share the activity's onClick, which
            // dispatches on view id.
            ImageView btn = (ImageView) view.findViewById(android.R.id.custom);
            btn.setOnClickListener(act);

            ImageView btnSend = (ImageView) view.findViewById(R.id.bt_video_or_send);
            btnSend.setOnClickListener(act);
            ThemeHelper.applyIconsColor(btn, btnSend, et);
            view.findViewById(R.id.layout_top).setOnClickListener(act);
            return view;
        }

    }

    /**
     * Wrapper that reports exceptions from bindChat instead of letting them reach the caller.
     */
    public static void refreshChatInfo(ChatActivity chat, Contact cht) {
        try {
            chat.bindChat(cht);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes the avatar from caches and disk without queuing a download.
     */
    public static void reloadAvatar(ChatActivity chat) {
        try {
            chat.loadAvatar(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showReducePointsDialogStatic(ChatActivity chat) {
        try {
            chat.showReducePointsDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void applyChatInfo(ChatActivity chat, Contact cht) {
        try {
            chat.bindChat(cht);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * what 0 takes a photo through the permission helper, and any other value opens the picture
     * picker.
     */
    public static void handleCallRequest(ChatActivity chat, int what) {
        if (what == 0) {
            AvatarHelper.takePhoto(chat,
                    chat.permissionHelper);
        } else {
            AvatarHelper.pickPicture(chat);
        }
    }

    /**
     * Asks the user to spend 300 points to start this chat. Buttons depend on the current balance
     * in BuddyStore.latestSeq.
     */
    private void showReducePointsDialog() {
        // Example: a balance of 250 makes enough false, so only a buy-points action is shown and
        // there is no cancel button.
        boolean enough = (BuddyStore.latestSeq >= 300);

        final CustomAlertBuilderNew builder = new CustomAlertBuilderNew(this,
                1);
        builder.setTopIcon(R.drawable.img_points_big)
                .setBanner(R.drawable.alert_dialog_banner_bkg,
                        R.drawable.alert_dialog_banner_img);
        AlertDialog dialog = builder.setTitle(R.string.reduce_points_title)
                .setCancelable(true)
                .setOnCancelListener(new ChatCancelListener(this))
                .setMessage(getString(R.string.reduce_points_chat_from_history_message)
                        + '\n' + getString(R.string.points_will_be_used,
                        String.valueOf(300))
                        + ' '
                        + getString(R.string.you_have_points_now,
                        String.valueOf(BuddyStore.latestSeq)))
                .show();
        // The single action is start_new or buy_points, and ChatExitClickListener receives the
        // same flag to decide what it does.
        builder.setOnActionListener(
                enough
                        ? R.string.start_new
                        : R.string.buy_points,
                new ChatExitClickListener(this, enough, dialog)
        );
        // Only a user who can afford the chat gets a cancel button, which closes the screen.
        if (enough) {
            builder.setOnActionCancelListener(R.string.cancel,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
        }
    }

    /**
     * Looks for the avatar in order: the bitmap cache keyed by hiNo, the cache keyed by image
     * name, then a file under CdnConfig.fallbackBaseUrl. It falls back to the default picture.
     */
    private void loadAvatar(boolean downloadIfNotFound) {
        final Contact currentChat = this.chat;
        if (null == currentChat) return;
        String chatId = currentChat.hiNo;
        final ExecutorService executorService = ChatService.executor;
        final Bitmap myBm = TrackingInstant.getBitmap(chatId);
        Bitmap bmp = null;
        String iconFile = null;
        boolean not_found = true;
        // A hit by hiNo skips the image-name lookup and leaves iconFile null.
        if (myBm != null) {
            not_found = false;
            bmp = myBm;
        }

        if (not_found) {
            iconFile = currentChat.image;
            if (iconFile != null && iconFile.length() > 0) {
                bmp = TrackingInstant.getBitmap(iconFile);
                not_found = (bmp == null);
            }
        }
        // With no image name there is nothing to load or download, so the default avatar is shown.
        if (not_found) {
            if (iconFile == null || iconFile.length() <= 0) {
                ((ImageView) findViewById(R.id.iv_icon))
                        .setImageResource(R.drawable.avatar_unknown_default);
                return;
            }
            // The image name is resolved as a file inside the fallback directory.
            File f = new File(CdnConfig.fallbackBaseUrl, iconFile);
            if (f.exists()) {
                try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(f))) {
                    bmp = BitmapFactory.decodeStream(bis);
                    if (bmp != null) {
                        // The decoded bitmap is cached under the image name, so the next call hits
                        // the second lookup. A failed decode leaves the current image as it was.
                        ChatService.cacheIcon(currentChat.image, bmp);
                        RoundedBitmapDrawable drawable =
                                RoundedBitmapDrawableFactory.create(getResources(), bmp);
                        // Corner radius is half the longer side, e.g. 120x80 gives 60, so a square
                        // image becomes a circle.
                        float c = Math.max(bmp.getWidth(), bmp.getHeight()) / 2.0f;
                        drawable.setCornerRadius(c);
                        ((ImageView) findViewById(R.id.iv_icon)).setImageDrawable(drawable);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                ((ImageView) findViewById(R.id.iv_icon))
                        .setImageResource(R.drawable.avatar_unknown_default);
                // The default picture is shown at once; a download is queued only when asked, and
                // SettingsLinkListener is told when it arrives.
                if (downloadIfNotFound) {
                    IMWrapper.getInstance();
                    TrackingInstant.queueFetch(this,
                            iconFile,
                            new SettingsLinkListener(this));
                }
            }
            return;
        } else {
            RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getResources(), bmp);
            float c = Math.max(bmp.getWidth(), bmp.getHeight()) / 2.0f;
            drawable.setCornerRadius(c);
            ((ImageView) findViewById(R.id.iv_icon)).setImageDrawable(drawable);
        }
    }

    /**
     * Copies name, sequence, update time and image into the existing chat object, so the adapter
     * and other holders see the change, then refreshes the title, avatar and adapter.
     */
    private void bindChat(Contact cht) {
        chat.setName(cht.getName());
        chat.seqNo = cht.seqNo;
        chat.setUpdateTime(cht.getUpdateTime());
        chat.setImage(cht.image);
        updateTitle();
        loadAvatar(true);

        // The adapter may not exist yet when a broadcast or result arrives before the fragment is
        // ready.
        if (messageAdapter != null) {
            messageAdapter.updateContactName(cht);
        }

        chat.setUpdateTime(cht.getUpdateTime());
    }

    /**
     * Static accessors let ChatFragment and other classes in this package read private state of a
     * given activity.
     */
    static Intent getLaunchIntent(ChatActivity activitycontext) {
        return activitycontext.launchIntent;
    }

    static int getHistoryOffset(ChatActivity activitycontext) {
        return activitycontext.historyOffset;
    }

    static void rebindChat(ChatActivity instance, Contact contact) {
        instance.bindChat(contact);
    }

    /**
     * Static, so the 500 ms throttle is shared by every ChatActivity instance in the process.
     */
    private static long lastSendTime;

    protected final void sendMessage(String text, boolean checkValid) {
        String content = text.trim();
        if (content.length() > 0) {
            if (checkValid) {
                // A rejected prefix also clears the input box so the text cannot simply be sent
                // again.
                if (content.startsWith("W://")
                        || content.startsWith("o://")) {
                    AppUtil.showLongToast(this, "Invalid Character");

                    inputEditText.setText("");
                    return;
                }
            }
            // Example: sends at 1000 ms and 1300 ms differ by 300 ms, so the second shows a toast,
            // keeps the text and leaves lastSendTime at 1000.
            long now = System.currentTimeMillis();
            long dt = now - this.lastSendTime;
            if (dt < 500) {
                AppUtil.showLongToast(this, R.string.error_action_too_fast);
                return;
            }
            this.lastSendTime = now;
            // The flood flag comes from rows in the adapter's current cursor, so messageAdapter
            // must exist.
            boolean skipFlood = MessageProtocol.hasPendingRows(messageAdapter.getCursor());
            // The peer's language is passed for translation only while the translation menu item
            // is checked.
            String preferTrans = translationItem.isChecked() ? this.chat.getLanguage() : null;
            dataManager.sendTo(this, this.chat.hiNo, content, skipFlood, preferTrans, null);
            inputEditText.setText("");
            // When the flag is set, the emoji panel is closed if open, otherwise the soft keyboard
            // is hidden.
            if (AppPrefs.isCheckedFlag()) {
                if (this.inputPanel.inputHelper.isPanelVisible()) {
                    this.inputPanel.inputHelper.hidePanel();
                } else {
                    AppUtil.hideKeyboard(this, this.inputEditText);
                }
            }
        }
    }

    /**
     * Sends content as-is: no trim, no prefix check, no throttle and no translation. The result
     * goes back through AnimCallback.
     */
    @Override
    public final void onMessage(String content) {
        boolean skipFlood = MessageProtocol.hasPendingRows(messageAdapter.getCursor());
        dataManager.sendTo(this, this.chat.hiNo, content, skipFlood, null, new AnimCallback(content));
    }

    /**
     * Remote callback for onMessage; it keeps the sent text for the follow-up runnable.
     */
    public final class AnimCallback extends ITaskCallback.Stub {
        public final ChatActivity chatActivity = ChatActivity.this;
        private final String content;

        AnimCallback(String content) {
            this.content = content;
        }

        @Override
        public final void onTaskResult(int code, String messageText) throws RemoteException {
            if (code == 0) {
                // Only code 0 triggers follow-up, and runOnUiThread moves it to the main thread.
                runOnUiThread(new ChatActionRunnable(this, 0, content));
            }
        }
    }

    /**
     * Pull-to-refresh loads nothing. It may reveal the history button, then always stops the
     * spinner.
     */
    @Override
    public final void onRefresh() {
        // Example: 320 items with the button hidden shows it with a fade-in, while 150 items only
        // stops the spinner.
        if (messageAdapter.getItemCount() >= 300 && historyView.getVisibility() != View.VISIBLE) {
            historyView.setVisibility(View.VISIBLE);
            historyView.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
        }
        refreshLayout.setRefreshing(false);
    }

    /**
     * Handles results by request code; any exception is logged so a bad result cannot crash the
     * screen.
     */
    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            Intent intent;
            if (requestCode == 1231) {
                if (resultCode != RESULT_OK) return;
                intent = data;
                // A successful picture result is handled on a new background thread.
                new Thread(
                        new ChatActionRunnable(this, 1, intent)
                ).start();
            } else if (requestCode == 155) {
                // RESULT_OK reloads the contact from the store and rebinds it; RESULT_FIRST_USER
                // closes the chat.
                if (resultCode == RESULT_OK) {
                    Contact cht = IMWrapper.getBuddyByHiNo(this, this.chat.hiNo);
                    if (null != cht) {
                        this.chat = cht;
                        bindChat(cht);
                    }
                } else if (resultCode == RESULT_FIRST_USER) {
                    finish();
                }
            } else if (requestCode == 1232) {
                if (resultCode == RESULT_OK) {
                    // The record sequence defaults to -1 when the result lacks it.
                    long seq = data.getExtras().getLong("live.10.dt", -1L);
                    BuddyStore.deleteRecord(getContentResolver(), this.chat.hiNo, seq);
                }
            } else if (requestCode == 994) {
                // this result needs no handling here
            } else if (requestCode == 1514) {
                if (resultCode == RESULT_OK) {
                    intent = data;
                    String path = intent.getStringExtra("live.10.dt");
                    this.inputPanel.inputHelper.addRecentStamp(path);
                }
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            Logger.logError(TAG, "ERROR in activityResult", e);
        }
    }

    /**
     * Shared handler for the panel toggle, send button, history button and header; any other id is
     * ignored.
     */
    @Override
    public final void onClick(View v) {
        int id = v.getId();
        if (id == android.R.id.custom) {
            inputPanel.inputHelper.togglePanel();
        } else if (id == R.id.bt_video_or_send) {
            String text = this.inputEditText.getText().toString();
            if (text.length() > 0) {
                this.sendMessage(text, true);
            }
        } else if (id == R.id.bt_view_history) {
            AvatarHelper.openHistory(this, this.chat, historyOffset);
        } else if (id == R.id.layout_top) {
            ChatLauncher.openProfile(this, this.chat);
        }
    }

    /**
     * Resolves chat from the intent, adds the fragment once, registers the current user, and may
     * show the points dialog for a first conversation.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        this.launchIntent = intent;
        // Stored-id path: the contact must already exist, otherwise the screen closes immediately.
        if (intent.hasExtra("live.10.dt")) {
            this.chat = IMWrapper.getBuddyByHiNo(this,
                    intent.getStringExtra("live.10.dt"));
            if (intent.hasExtra("live.10.dt3")) {
                this.historyOffset = intent.getIntExtra("live.10.dt3", 0);
            }
            if (this.chat == null) {
                finish();
                return;
            }
            IMWrapper instance = IMWrapper.getInstance();
            this.chat = IMWrapper.getBuddyByHiNo(this, this.chat.hiNo);
        } else {
            try {
                // On first run the app's main screen is opened instead and this chat never starts;
                // errors here fall through to normal handling.
                if (AppPrefs.isFirstRun(this)) {
                    startActivity(new Intent(
                            this,
                            ((TrackingInstant) getApplicationContext()).getMainActivityClass())
                    );
                    finish();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // deep link of the form 10s://chat/<digits>
            String deepLinkHiNo = null;
            try {
                Uri intentData = intent.getData();
                if (intentData != null && intentData.toString().length() > 0) {
                    String intentUrl = intentData.toString();
                    if (intentUrl.startsWith("10s://chat/")) {
                        if (intentUrl.endsWith("/")) {
                            intentUrl
                                    = intentUrl.substring(0, intentUrl.length() - 1);
                        }
                        deepLinkHiNo = intentUrl.substring(intentUrl.lastIndexOf("/") + 1);
                        if (!AppUtil.isDigitsOnly(deepLinkHiNo)) {
                            deepLinkHiNo = null;
                        }
                    }
                }
            } catch (Exception e) {
                Logger.logError(TAG, "ERROR in _handleDeepLink!!!", e);
                deepLinkHiNo = null;
            }
            if (deepLinkHiNo != null) {
                this.chat = IMWrapper.getBuddyByHiNo(this, deepLinkHiNo);
                if (this.chat == null) {
                    // Unknown deep-link contact: a placeholder with status 2 and an empty name
                    // stands in until its info is fetched.
                    this.chat = new Contact(
                            2,
                            deepLinkHiNo, "");
                    this.chat.setUpdateTime(System.currentTimeMillis());
                    ExecutorService executorService = ChatService.executor;
                    // With a session the contact info is fetched now; otherwise the fetch is
                    // queued as a pending task.
                    if (TrackingInstant.hasSession()) {
                        IMWrapper instance = IMWrapper.getInstance();
                        instance.fetchBuddyInfo(this, deepLinkHiNo, new ChatActivityCallback(this));
                    } else {
                        ChatService.addPendingTask(
                                new DeferredAction(this, deepLinkHiNo, 0)
                        );
                    }
                }
            } else {
                // Extras path: status defaults to 1 and the last sequence to 0 when their extras
                // are absent.
                String hiNo = intent.getStringExtra("live.10.dt2");
                String name = intent.getStringExtra("live.10.dt3");
                int status = intent.getIntExtra("live.10.dt4",
                        1);
                long lastSeq = intent.getLongExtra("live.10.dt5", 0);

                Contact c = new Contact(status, hiNo, name);
                c.seqNo = lastSeq;
                if (intent.hasExtra("live.10.dt6")) {
                    String iconFile = intent.getStringExtra("live.10.dt6");
                    c.setImage(iconFile);
                }
                // A contact already in the store wins over the extras; otherwise the built contact
                // is saved and used.
                this.chat = IMWrapper.getBuddyByHiNo(this, hiNo);
                if (this.chat == null) {
                    BuddyStore.refreshBuddy(getContentResolver(), c);
                    this.chat = c;
                }
            }
        }
        FragmentManager fm = getSupportFragmentManager();
        // Only added when no fragment is there yet, so recreation reuses the restored fragment
        // instead of stacking a second one.
        if (fm.findFragmentById(android.R.id.content) == null) {
            ChatFragment f = new ChatFragment();
            FragmentTransaction trans = fm.beginTransaction();
            trans.add(android.R.id.content, f);
            trans.commit();
        }

        NotificationHelper.cancelNotification(this, this.chat.hiNo);
        if (this.chat != null) {
            ChatService.setCurrentUser(this, this.chat);
        }
        ExecutorService executorService = ChatService.executor;
        if (!TrackingInstant.hasSession()) {
            Tracking.reportLogin(this, ChatService.getInstance(this));
        }
        // Obtained here; the listener is registered in onResume and removed in onPause.
        this.sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        if (!BuddyStore.hasRecord(this, this.chat.hiNo)) {
            // the points dialog is shown only when no recent record exists for this contact
            boolean needShowPointsDialog = false;
            ContentResolver cr = getContentResolver();
            Cursor cursor = null;
            try {
                cursor = cr.query(
                        RecentPadNotes.CONTENT_URI,
                        null, "_id=?",
                        new String[]{this.chat.hiNo},
                        "_id ASC"
                );
                // A null cursor counts as no row, while a query exception leaves the flag false so
                // no dialog is shown.
                needShowPointsDialog = (null == cursor || cursor.getCount() == 0);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (null != cursor) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Without a session the dialog is postponed through ChatRefreshTask.
            if (needShowPointsDialog) {
                if (TrackingInstant.hasSession()) {
                    showReducePointsDialog();
                } else {
                    ChatService.addPendingTask(new ChatRefreshTask(this));
                }
            }
        }
        // Created last, so anything run earlier in onCreate sees permissionHelper as null.
        this.permissionHelper = new PermissionRequester(this);
    }

    @Override
    protected final Dialog onCreateDialog(int id) {
        return onCreateDialog(id, null);
    }

    /**
     * Builds the menu and stores it for updateMenu; it also reloads the avatar with downloading
     * enabled each time the menu is created.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.chat, menu);
        this.optionsMenu = menu;
        // The shortcut item is hidden when CallStateChecker.useHttpsOnly is true.
        if (CallStateChecker.useHttpsOnly(this)) {
            menu.findItem(R.id.menu_chat_create_shotcut).setVisible(false);
        }

        // 设置[通知]选项
        final MenuItem m = menu.findItem(R.id.menu_chat_notification);

        if (AppPrefs.isEnabled(this, this.chat.hiNo)) {
            m.setChecked(true);
        } else {
            m.setChecked(false);
        }

        // 设置[翻译]选项
        translationItem = menu.findItem(R.id.menu_chat_translation);
        String myLangCode = AppUtil.getLanguageCode();
        String peerLangCode = chat.getLanguage();
        // Example: my code en and peer es shows the item; a peer of es with my code es, or an
        // empty peer code, leaves it untouched.
        boolean showTranslation =
                (null != peerLangCode && peerLangCode.length() != 0)
                        && (null != myLangCode && myLangCode.length() != 0)
                        && !myLangCode.equals(chat.getLanguage());

        if (showTranslation) {
            translationItem.setVisible(true);
            // The checkmark is read from AppPrefs.isNotifyEnabled keyed by the peer language.
            if (AppPrefs.isNotifyEnabled(this, chat.getLanguage())) {
                translationItem.setChecked(true);
            } else {
                translationItem.setChecked(false);
            }
        }

        updateMenu();
        loadAvatar(true);
        return true;
    }

    /**
     * Hides add-to-hotlist once a record for this contact exists; optionsMenu must already be
     * created.
     */
    public final void updateMenu() {
        if (BuddyStore.hasRecord(this, chat.hiNo)) {
            this.optionsMenu.findItem(R.id.menu_chat_add_to_hotlist).setVisible(false);
        } else {
            this.optionsMenu.findItem(R.id.menu_chat_add_to_hotlist).setVisible(true);
        }
        this.optionsMenu.findItem(R.id.menu_chat_block).setVisible(true);
    }

    /**
     * Renders the display name through AppUtil.buildSpannableText rather than plain setText.
     */
    public final void updateTitle() {
        TextView viewTitle = (TextView) findViewById(R.id.tv_title);
        viewTitle.setText(AppUtil.buildSpannableText(this, chat.getDisplayName(this)));
    }

    /**
     * Dialog ids: 1189 message actions, 1194 message details, 1193 media source list, 1204 abuse
     * report; any other id returns null.
     */
    @Override
    protected final Dialog onCreateDialog(int id, Bundle args) {
        if (id == 1189) {
            return new MessageItemDialog(this, this.chat, this.permissionHelper);
        }
        if (id == 1194) {
            return new MessageDetailsDialog(this);
        }
        if (id == 1193) {
            return new androidx.appcompat.app.AlertDialog.Builder(this)
                    .setTitle(R.string.select_media)
                    .setItems(R.array.select_media, new DialogClickListener(0, this)).create();
        }
        // Activity caches managed dialogs by id, so this runs only for the first show; the report
        // menu path therefore also sets the target before each showDialog.
        if (id == 1204) {
            Dialogs.setReportTarget(this.chat.hiNo);
            return Dialogs.createReportAbuseDialog(this);
        }
        return null;
    }

    /**
     * Saves the unsent draft under hiNo for onCreateView to restore, then clears the adapter
     * cache.
     */
    @Override
    protected final void onDestroy() {
        try {
            Editable inputStr = inputEditText.getText();
            Tracking.cacheText(this.chat.hiNo, inputStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
        if (null != messageAdapter) {
            messageAdapter.clearCache();
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // While paused every key press is reported as unhandled, before any specific handling.
        if (!this.isResumed) return false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                // 退出表情输入界面
                if (this.inputPanel.inputHelper.isPanelVisible()) {
                    // Back first closes the emoji panel and consumes the key; with the panel
                    // hidden it falls through to the default back handling.
                    this.inputPanel.inputHelper.togglePanel();
                    return true;
                }
                break;
            }
            // Volume keys always drive the music stream with the system volume UI and are
            // consumed.
            case KeyEvent.KEYCODE_VOLUME_UP: {
                AudioManager mgr = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
                mgr.adjustStreamVolume(
                        AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE,
                        AudioManager.FLAG_SHOW_UI
                );
                return true;
            }
            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                AudioManager mgr = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
                mgr.adjustStreamVolume(
                        AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_SHOW_UI
                );
                return true;
            }
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        if (!this.isResumed) return false;
        return super.onKeyUp(keyCode, keyEvent);
    }

    /**
     * Handles the chat menu. Handled items return true at the end; anything else goes to the
     * superclass.
     */
    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            ActivityNavigator.finishWithTransition(this);
        } else if (id == R.id.menu_chat_add_to_hotlist) {
            String aliasName = null;
            HashMap<String, String> map = ChatService.iconCache;
            // The alias comes from ChatService.iconCache keyed by hiNo, and is null when absent.
            if (map.containsKey(this.chat.hiNo)) {
                aliasName = map.get(this.chat.hiNo);
            }
            IMWrapper instance = IMWrapper.getInstance();
            // Adds the contact with the cached alias, or null; AddFriendCallback receives the
            // result.
            IMWrapper.addBuddy(this, this.chat.hiNo,
                    aliasName, false, false,
                    new AddFriendCallback()
            );
        } else if (id == R.id.menu_chat_end_chat) {
            // Ending the chat deletes this contact's records before closing the screen.
            BuddyStore.deleteRecordsById(this, this.chat.hiNo);
            finish();
        } else if (id == R.id.menu_chat_create_shotcut) {
            ((TrackingInstant) getApplicationContext()).onProfileReady(this, this.chat);
        } else if (id == R.id.menu_chat_block) {
            ChatListItemBinder.showBlockDialog(this, this.chat);
        } else if (id == R.id.action_video_chat) {
            CustomAlertBuilderNew builder = new CustomAlertBuilderNew(this, 1);
            builder.setTopIcon(R.drawable.img_add_request_big).setBanner(R.drawable.alert_dialog_banner_bkg,
                    R.drawable.alert_dialog_banner_img);
            final AlertDialog dialog = builder.setTitle(R.string.video_chat)
                    .setCancelable(true)
                    .setMessage(getString(R.string.chat_start_confirm_video))
                    .show();
            // The video confirmation hands OK to ChatClickListener mode 0 and cancel to
            // DismissClickListener.
            builder.setOnActionListener(
                    R.string.ok,
                    new ChatClickListener(0, dialog, this));
            builder.setOnActionCancelListener(
                    R.string.cancel,
                    new DismissClickListener(dialog));
        } else if (id == R.id.action_audio_chat) {
            CustomAlertBuilderNew builder = new CustomAlertBuilderNew(this, 1);
            builder.setTopIcon(R.drawable.img_add_request_big).setBanner(R.drawable.alert_dialog_banner_bkg,
                    R.drawable.alert_dialog_banner_img);
            final AlertDialog dialog = builder.setTitle(R.string.call_audio)
                    .setCancelable(true)
                    .setMessage(getString(R.string.chat_start_confirm_audio))
                    .show();
            // Audio OK opens the chat flow in mode 1, then closes the confirmation.
            builder.setOnActionListener(
                    R.string.ok,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AvatarHelper.openChat(ChatActivity.this,
                                    ChatActivity.this.chat,
                                    1);
                            dialog.dismiss();
                        }
                    }
            );
            builder.setOnActionCancelListener(
                    R.string.cancel,
                    new AudioDismissClickListener(dialog)
            );
        } else if (id == R.id.menu_chat_report) {
            // Sets the report target before showDialog, since a cached dialog 1204 skips
            // onCreateDialog.
            Dialogs.setReportTarget(this.chat.hiNo);
            this.showDialog(1204);
        } else if (id == R.id.menu_chat_notification) {
            // The menu does not flip the checkmark itself, so the handler toggles it and then
            // stores the new state.
            item.setChecked(!item.isChecked());
            AppPrefs.setBooleanFlag(this, item.isChecked(), this.chat.hiNo);
        } else if (id == R.id.menu_chat_translation) {
            item.setChecked(!item.isChecked());
            String language = this.chat.getLanguage();
            boolean checked = item.isChecked();
            // Saved in preferences file rxs under TlsN plus my language code plus the peer's
            // language code.
            getSharedPreferences("rxs", 0).edit()
                    .putBoolean("TlsN" + AppUtil.getLanguageCode() + language, checked)
                    .apply();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Ignores the code and text and always posts ChatFriendRunnable to the main thread.
     */
    public final class AddFriendCallback extends ITaskCallback.Stub {
        public final ChatActivity chatActivity = ChatActivity.this;

        @Override
        public void onTaskResult(int code, String string) {
            runOnUiThread(new ChatFriendRunnable(0, this));
        }
    }

    @Override
    protected final void onPause() {
        // Cleared before anything else so key events and error toasts stop at once.
        this.isResumed = false;
        super.onPause();
        TrackingInstant.pauseTracking();
        IMWrapper.getInstance();
        ChatService.setCurrentUser(this, this.chat);
        try {
            // Unregister failures are swallowed, matching the register call in onResume.
            this.sensorManager.unregisterListener(this);
        } catch (Exception ignore) {
        }
    }

    @Override
    public final void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        if (this.permissionHelper != null) {
            if (this.permissionHelper.onPermissionsResult(requestCode, permissions, grantResults)) {
                return;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Clears notifications for this contact on every return to the foreground and re-registers the
     * sensor listener; registration errors are ignored.
     */
    @Override
    protected final void onResume() {
        this.isResumed = true;
        super.onResume();
        TrackingInstant.resumeTracking();
        this.dataManager.removeNotification();
        NotificationHelper.cancelNotification(this, this.chat.hiNo);
        try {
            this.sensorManager.registerListener(this, this.sensorManager.getDefaultSensor(8), 3);
        } catch (Exception e) {
        }
    }

    private SensorManager sensorManager;

    @Override
    public final void onSensorChanged(SensorEvent event) {
        try {
            int type = event.sensor.getType();
            if (type == 8) {
                float distance = event.values[0];
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * super.onStart() runs first; recyclerView is supplied by the fragment's view, which must
     * exist before its visibility is set.
     */
    @Override
    protected final void onStart() {
        super.onStart();
        // Not exported, so broadcasts from other apps are not delivered to this receiver.
        ContextCompat.registerReceiver(this, this.receiver, this.receiverFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED);
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Unregisters the receiver paired with onStart and hides the list while in the background.
     */
    @Override
    protected final void onStop() {
        super.onStop();
        unregisterReceiver(this.receiver);
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * Forwards text to the gift input; it does nothing before the fragment has built the panel.
     */
    public final void setInputText(String text) {
        if (inputPanel != null) {
            inputPanel.sendGift(text);
        }
    }

    /**
     * Exposes the message adapter for SessionHolder; it is null until the fragment's activity is
     * created.
     */
    @Override
    public final ChatCursorAdapter getSession() {
        return this.messageAdapter;
    }
}
