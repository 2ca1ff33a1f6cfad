/*
 * Hosts the app's main screen. On creation it starts the chat service, cancels any pending hint
 * alarm and asks for a push token. On a first run it launches the first-time login screen with
 * request 995 and builds the views only when that screen returns RESULT_OK; otherwise it builds
 * the views and logs into the messaging layer at once. Launch and re-delivered intents both pass
 * through handleStatusIntent, which can open a chat or a conversation. A broadcast receiver,
 * registered in onStart and removed in onStop, handles message, error, avatar and billing
 * broadcasts, while the active flag keeps key handling and most error toasts quiet in the
 * background. On destroy, a hint alarm is scheduled when progress is incomplete.
 */
package live.brainbattle;

import app.call.AvatarLoader;
import app.call.CallLauncher;
import app.call.MainScreen;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.battle.MainStartupRunnable;
import app.billing.AppUtil;
import app.billing.BillingManager;
import app.billing.ChatLauncher;
import app.billing.RegistrationStore;
import app.buddy.AppPrefs;
import app.buddy.BuddyStore;
import app.chat.Contact;
import app.dialog.Dialogs;
import app.dialog.NotEnoughPointsDialog;
import app.renlarel.InterstitialAdManager;
import app.request.TaskRunnable;
import sync.RefreshTask;

import com.google.firebase.messaging.FirebaseMessaging;
import com.velbetro.sayhi.ChatService;
import com.velbetro.sayhi.IMWrapper;
import com.velbetro.sayhi.ITaskCallback;
import com.velbetro.sayhi.UpdateResultCallback;

import common.customview.CustomAlertBuilder;
import common.utils.Alarm;

import log.Logger;

public class MainActivity extends live.aha.activity.MainActivityInstant {

    public static final int ZERO = 0;
    /**
     * Set only in initViews, so it is null while the first-time login screen is showing; the
     * avatar broadcast checks it through getAvatar before reloading.
     */
    private ImageView avatarView;
    private TextView nameView;
    public ImageView heartsView;
    /**
     * Created only in initViews; the back key and the generic result path fall back to the
     * superclass while it is still null.
     */
    private MainScreen controller;
    /**
     * Holds the data URI of the last intent handled, or null when that intent had none or its URI
     * string was empty.
     */
    private String dataUri;
    /**
     * True from onResumeFragments until onPause; while it is false, key events are refused and
     * several receiver branches drop their toast.
     */
    boolean active = true;
    /**
     * Time of the first back press of a quit sequence; it is reset to 0 after quitting so the next
     * press starts a new window.
     */
    private long lastBackPressTime = 0L;
    private final IMWrapper imWrapper = IMWrapper.getInstance();
    /**
     * Throttles RefreshTask in onResumeFragments; starting at 0 makes the first qualifying resume
     * always refresh.
     */
    private long lastPromptTime = 0L;
    public InterstitialAdManager helper;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Creates the chat service instance before anything else here uses it.
        ChatService.getInstance(this);
        // Kept in its own try so that a failure in session setup or alarm cleanup still lets the
        // activity continue starting.
        try {
            new CallLauncher(true);
            AppPrefs.resetPhase();
            ((TrackingInstant) getApplicationContext()).onSessionStart();
            // cancel a pending hint alarm, if any
            int alarmMode = Alarm.mode;
            // The action, target class and request code 1 must match the PendingIntent built in
            // onDestroy, or getBroadcast would not find the pending alarm.
            Intent hintIntent = new Intent("live.brainbattle.hp_hint");
            hintIntent.setClass(this, Alarm.class);
            // With FLAG_NO_CREATE, getBroadcast returns null instead of creating an intent when
            // none is pending, so cancel runs only for an alarm that exists.
            PendingIntent broadcast = PendingIntent.getBroadcast(this, 1, hintIntent,
                    PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
            if (broadcast != null) {
                ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).cancel(broadcast);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent startIntent = getIntent();

        try {
            // The token request is asynchronous and its result goes to the listener; an exception
            // thrown while starting it is swallowed.
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new ArcAnimationListener(2, this));
        } catch (Exception e) {
            e.getMessage();
        }

        // On a first run the views are not built here; onActivityResult for request 995 with
        // RESULT_OK calls initViews after the login screen finishes.
        if (AppPrefs.isFirstRun(this)) {
            startActivityForResult(new Intent(this, FirstTimeLoginActivity.class),
                    995);
        } else {
            initViews();
        }
        BillingManager.getInstance(this);
        // Runs on both branches, so a deep link or notification intent is acted on even before the
        // first login completes.
        handleStatusIntent(startIntent);
        SharedPreferences rxs = getSharedPreferences("rxs", MODE_PRIVATE);
        // The flag is stored per account under "notify_perm" plus the hi number and defaults to
        // true. checkSelfPermission returns 0 only when granted, so the hint dialog appears on API
        // 33 and later while notifications are still denied.
        boolean sound = rxs.getBoolean("notify_perm" + AppPrefs.getHiNo(this), true);
        if (sound
                && Build.VERSION.SDK_INT >= 33
                && ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != 0) {
            new Dialogs.NotificationHintFragment().show(getSupportFragmentManager(), "hint_notify_dlg");
        }
    }

    /**
     * Must run before anything touches controller or the view fields; it is called from onCreate
     * on later runs and after a successful first-time login.
     */
    private void initViews() {
        setContentView(R.layout.activity_main);
        controller = new MainScreen(this);
        avatarView = findViewById(R.id.iv_avatar);
        nameView = findViewById(R.id.tv_name);
        heartsView = findViewById(R.id.iv_hearts);

        // Logs in with the stored level, the saved "fW" and "fU" strings (empty when absent) and
        // the registration id.
        imWrapper.login(this,
                AppPrefs.getStoredLevel(this),
                getSharedPreferences("rxs", MODE_PRIVATE).getString("fW", ""),
                getSharedPreferences("rxs", MODE_PRIVATE).getString("fU", ""),
                RegistrationStore.getRegistrationId(this),
                null,
                new ITaskCallback.Stub() {
                    @Override
                    public final void onTaskResult(int resultCode, String message) throws RemoteException {
                        // Only result code 0 starts MainStartupRunnable; runOnUiThread is used
                        // because a Stub callback can arrive off the main thread.
                        if (resultCode == 0) {
                            runOnUiThread(new MainStartupRunnable(MainActivity.this));
                        }
                    }
                },
                null,
                0,
                null,
                null,
                null,
                null,
                null,
                null,
                0L
        );
        AvatarLoader loader = new AvatarLoader();
        loader.loadAvatar(this, avatarView, true);
        helper = new InterstitialAdManager(this,
                new UpdateResultCallback(3, this));
        // All four views share the controller as their click listener, so it must tell them apart
        // by the clicked view.
        findViewById(R.id.bt_start).setOnClickListener(controller);
        findViewById(R.id.bt_start_buddy).setOnClickListener(controller);
        findViewById(R.id.bt_rank_list).setOnClickListener(controller);
        findViewById(R.id.tv_points).setOnClickListener(controller);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // While paused the key is reported as unhandled and never reaches the superclass.
        if (!active) {
            return false;
        }
        switch (keyCode) {

            // Both volume keys change the music stream directly and show the system volume UI,
            // whatever stream would otherwise be active.
            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                AudioManager audioManager =
                        (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_SHOW_UI);
                return true;
            }
            case KeyEvent.KEYCODE_VOLUME_UP: {
                AudioManager audioManager =
                        (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE,
                        AudioManager.FLAG_SHOW_UI);
                return true;
            }
            // The menu key is consumed and does nothing.
            case KeyEvent.KEYCODE_MENU: {
                return true;
            }
            // Order matters: an expanded panel first leaves edit mode, or else collapses, and only
            // a back press with the panel closed counts toward quitting.
            case KeyEvent.KEYCODE_BACK: {
                if (controller == null) {
                    return super.onKeyDown(keyCode, event);
                }
                if (controller.isPanelExpanded()) {
                    if (controller.exitEditMode()) {
                        return true; // consumed
                    }
                    controller.collapsePanel();
                    return true;
                }
                // With a 6000 ms window, a press at 10000 ms stores the time and shows the toast.
                // A second press at 14000 ms gives 4000 < 6000, so the chat service exits and the
                // activity finishes; a press at 17000 ms instead gives 7000 and only restarts the
                // window.
                final long timnow = System.currentTimeMillis();
                if (timnow - lastBackPressTime < 6000L) {
                    // second back press within the window quits the app
                    lastBackPressTime = 0;
                    try {
                        ChatService.getInstance(this).exit();
                    } catch (Exception e) {
                        Logger.error("IMWrap", "ERROR in handleExit!!!", e);
                    }
                    finish();
                    return true;
                }
                lastBackPressTime = timnow;
                AppUtil.showLongToast(this, R.string.press_again_to_quit);
                return true;
            }
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        if (!active) {
            return false;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 995 is the first-time login. RESULT_OK hands any saved non-empty referer to a
        // background TaskRunnable and then builds the views. RESULT_CANCELED leaves the screen
        // without views, and result 1 finishes the activity.
        if (requestCode == 995) {
            switch (resultCode) {
                case RESULT_OK:
                    String referer = getSharedPreferences("rxs", MODE_PRIVATE).getString("referer", "");
                    if (referer != null && referer.length() > 0) {
                        BuddyStore.executor.execute(new TaskRunnable(this, 1, referer));
                    }
                    if (data != null && data.hasExtra("live.10.dt")) {
                        boolean hasDetailMsg = data.hasExtra("live.10.dt2");
                    }

                    initViews();
                    return;
                case RESULT_CANCELED:
                    break;
                case 1:
                    finish();
            }
            return;
        } else if (requestCode == 1000) {
            if (resultCode == 1) {
                try {
                    ChatService.getInstance(this).exit();
                } catch (Exception e) {
                    Logger.error("IMWrap", "ERROR in handleExit!!!", e);
                }
                finish();
                return;
            }
            if (resultCode == 168) {
                controller.refreshPointsDisplay();
                refreshUi();
                return;
            }
            refreshUi();
            return;
        }
        // Request 1 with result 1 shows the points dialog when the progress ratio is below 1.01,
        // then still falls through to the controller below.
        if (requestCode == 1 && resultCode == 1) {
            if (BuddyStore.getProgressRatio() < 1.01f) {
                controller.showPointsDialog();
            }
        }
        if (controller != null) {
            // The controller sees the request code first; the superclass is called only when the
            // controller reports it unhandled.
            if (!controller.handleMessage(requestCode)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleStatusIntent(intent);
    }

    /**
     * Number and timestamp of the last status intent opened, used to drop the same notification
     * delivered twice.
     */
    private String lastStatusKey = "";
    private long lastStatusTime = 0L;

    /**
     * Any exception, including a number-format failure while parsing categories, is logged and the
     * intent is otherwise ignored.
     */
    private void handleStatusIntent(Intent intent) {
        try {
            if (intent == null) {
                dataUri = null;
                return;
            }
            Uri tmpUri = intent.getData();
            if (tmpUri != null && tmpUri.toString().length() > 0) {
                dataUri = tmpUri.toString();
            } else {
                dataUri = null;
            }
            if (dataUri != null &&
                    (dataUri.startsWith("http://quiz.example/f") ||
                            dataUri.startsWith("https://quiz.example/f"))) {
                // A share link with no "=" carries no query and returns at once, which also skips
                // the extra and action handling below.
                if (dataUri.indexOf("=") == -1) {
                    return;
                }
                Uri uri = Uri.parse(dataUri);
                // Clears the data from the intent so that handling the same intent again does not
                // reopen the chat.
                intent.setData(null);
                String referer = uri.getQueryParameter("i");
                if ((referer != null) && (referer.length() > 0)) {
                    ChatLauncher.openChat(this, 0, referer);
                }
            }

            if (intent.hasExtra("live.10.dt5")) {
                String no = intent.getStringExtra("live.10.dt5");
                // The extra is removed so that later passes over the same intent do not see it
                // again.
                intent.removeExtra("live.10.dt5");
                String tp = intent.getStringExtra("live.10.dt6");
            }
            final String action = intent.getAction();
            if (action == null) {
                return;
            }
            if (action.equals("10.aim")) {
                // Each category is read as "number_%_name_%_type_%_timestamp", and only the first
                // one with exactly four parts is used. For example, "42_%_Ann_%_1_%_5000" gives
                // number "42", name "Ann", type 1 and timestamp 5000.
                for (String s : intent.getCategories()) {
                    String[] cc = s.split("_%_");
                    if (cc.length == 4) {
                        String no = cc[0];
                        String nm = cc[1];
                        int sTp = Integer.parseInt(cc[2]);
                        long ts = Long.parseLong(cc[3]);
                        if (no.equals(lastStatusKey) && lastStatusTime == ts) {
                            return;
                        }
                        lastStatusKey = no;
                        lastStatusTime = ts;
                        // A cached or loaded contact is preferred. When there is none, "10003"
                        // maps to the message-center item and any other number gets a new Contact
                        // built from the parsed parts.
                        Contact ca = TrackingInstant.getUserOrLoad(this, no);
                        if (ca == null) {
                            ca = "10003".equals(no)
                                    ? AppUtil.getMessageCenterItem(this) : new Contact(sTp, no, nm);
                        }
                        ChatLauncher.openConversation(this, ca);
                        return;
                    }
                }
            }
        } catch (Exception e) {
            Logger.error("MainAct", "ERROR in _handleStatusIntent!!!", e);
        }
    }

    /**
     * If initViews has not run, nameView is null; the resulting exception is caught and printed,
     * so a refresh at that point does nothing.
     */
    public final void refreshUi() {
        try {
            nameView.setText(ChatService.displayName);

            AvatarLoader loader = new AvatarLoader();
            loader.loadAvatar(this, avatarView, true);
            AvatarLoader.showHeartRating(this, heartsView);
            AvatarLoader.bindLevelInfo(this, findViewById(R.id.level_container));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected final void onStart() {
        super.onStart();

        // One receiver is registered under two filters. The app's own actions are not exported,
        // while the billing broadcast is exported because it arrives from outside the app. A
        // single unregisterReceiver in onStop removes both registrations.
        ContextCompat.registerReceiver(this, statusReceiver, receiverFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, statusReceiver, billingFilter,
                ContextCompat.RECEIVER_EXPORTED);
        try {
            Intent startIntent = getIntent();
            if ((startIntent != null)) {
                // Removes the dt5 and dt6 extras from the launch intent so they are acted on only
                // once.
                if (startIntent.hasExtra("live.10.dt5")) {
                    String mStartIntentN = startIntent.getStringExtra("live.10.dt5");
                    startIntent.removeExtra("live.10.dt5");
                    String mStartIntentTS = startIntent.getStringExtra("live.10.dt6");
                    startIntent.removeExtra("live.10.dt6");
                }
            }
        } catch (Exception e) {
            Logger.error("MainAct", "ERROR in handle mStartIntentStr", e);
        }
    }

    @Override
    protected final void onStop() {
        super.onStop();
        try {
            // An exception, such as one thrown when the receiver is not registered, is ignored.
            unregisterReceiver(statusReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    protected final void onPause() {
        // Cleared before the superclass pause, so key events and receiver toasts stop at once.
        active = false;
        super.onPause();
    }

    @Override
    protected final void onResumeFragments() {
        active = true;
        super.onResumeFragments();
        if (controller != null) {
            // The badge count is recomputed on the chat service executor rather than the main
            // thread.
            ChatService.executor.execute(() -> MainScreen.refreshBadgeCount(controller));
        }
        AvatarLoader.showHeartRating(this, heartsView);
        AvatarLoader.bindLevelInfo(this, findViewById(R.id.level_container));
        // refresh at most once every 90 seconds
        if (!AppPrefs.isFirstRun(this)) {
            final long now = System.currentTimeMillis();
            long t = now - lastPromptTime;
            if (t > 90000L) {
                lastPromptTime = now;
                new RefreshTask(this).refresh();
            }
        }
    }

    /**
     * Dispatches on the broadcast action; a missing action throws and is caught, logged and
     * ignored.
     */
    private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            try {
                final MainActivity mainActivity = MainActivity.this;
                final String action = intent.getAction();
                if (action.equals("live.10.nmsg")) {
                    final MainScreen screen = getControllerOf(MainActivity.this);
                    ChatService.executor.execute(() -> MainScreen.refreshBadgeCount(screen));
                } else if (action.equals("live.10.emsg")) {
                    // A missing code reads as -1. Codes -1, 192, 128, 120 and 102, and any
                    // unlisted code, are dropped while paused. Codes 126, 404, 405, 122 and 407
                    // act even in the background, and 103 does nothing.
                    int reasonCode = intent.getIntExtra("live.10.dt", -1);
                    if (reasonCode == -1) {
                        if (!active) {
                            return;
                        }
                        String s = intent.getStringExtra("live.10.dt2");
                        if (s != null) {
                            AppUtil.showLongToast(mainActivity, s);
                        } else {
                            AppUtil.showLongToast(mainActivity, "error");
                        }

                    } else if (reasonCode == 126) {
                        Log.e("MainAct", "Login with different device!!! will startFirstTime");
                        // Restarts the first-time login under request 995, so its result goes
                        // through the same onActivityResult path as the first run.
                        Intent intent1 = new Intent(mainActivity,
                                FirstTimeLoginActivity.class);
                        startActivityForResult(intent1,
                                995);
                        return;
                    } else if (reasonCode == 192) {
                        if (!active) {
                            return;
                        }
                        AppUtil.showLongToast(mainActivity, R.string.error_action_too_fast);
                    } else if (reasonCode == 103) {
                        // no message for this code
                    } else if (reasonCode == 128) {
                        if (!active) {
                            return;
                        }
                        Log.e("MainAct", "error 128!!!!!!");
                        AppUtil.showLongToast(mainActivity, R.string.error_try_later);
                    } else if (reasonCode == 404) {
                        AppUtil.showLongToast(mainActivity, R.string.please_update_to_latest_version);
                        BuddyStore.openMarketPage(mainActivity);
                        mainActivity.finish();
                    } else if (reasonCode == 405) {
                        // The dialog cannot be cancelled, so the only way out is the OK button's
                        // listener.
                        new CustomAlertBuilder(mainActivity, 1)
                                .setTitle(R.string.account_banned)
                                .setMessage(getString(
                                        R.string.sys_msg_account_suspended,
                                        "reinstate@quiz.example"))
                                .setPositiveButton(R.string.ok,
                                        new AccountBannedListener(this, mainActivity))
                                .setCancelable(false).show();
                    } else if (reasonCode == 120) {
                        if (!active) {
                            return;
                        }
                        new NotEnoughPointsDialog(mainActivity).show();
                    } else if (reasonCode == 122) {
                        String string = intent.getStringExtra("live.10.dt2");
                        if (string != null && string.length() > 0) {
                            AppUtil.showShortToast(mainActivity, string);
                        }
                    } else if (reasonCode == 102) {
                        if (!active) {
                            return;
                        }
                        AppUtil.showLongToast(mainActivity,
                                getString(R.string.error_no_user_found));
                    } else if (reasonCode == 407) {
                        AppUtil.showLongToast(mainActivity, intent.getStringExtra("live.10.dt2"));
                        finish();
                    } else {
                        if (!active) {
                            return;
                        }
                        // An unlisted code without text shows its number, for example "code:300".
                        final String s = intent.getStringExtra("live.10.dt2");
                        if (s != null) {
                            AppUtil.showLongToast(mainActivity, s);
                        } else {
                            AppUtil.showLongToast(mainActivity, "code:" + reasonCode);
                        }
                    }
                } else if (action.equals("10.lacd")) {
                    refreshUi();
                } else if (action.equals("10.avtard")) {
                    // The avatar is reloaded only once initViews has created the view.
                    if (getAvatar(MainActivity.this) != null) {
                        AvatarLoader loader = new AvatarLoader();
                        loader.loadAvatar(MainActivity.this,
                                getAvatar(MainActivity.this), true);
                    }
                } else if (action.equals("10.asdnm")) {
                    String s = intent.getStringExtra("live.10.dt");
                    AppUtil.showLongToast(mainActivity, s);
                } else if (action.equals("com.android.vending.billing.PURCHASES_UPDATED")) {
                    BillingManager.getInstance(MainActivity.this);
                }
            } catch (Exception e) {
                Log.e("MainAct", "ERROR in onReceive");
                e.printStackTrace();
            }
        }
    };

    /**
     * Lets the receiver's inner class read the private avatar view.
     */
    static ImageView getAvatar(MainActivity targetClass) {
        return targetClass.avatarView;
    }
    static MainScreen getControllerOf(MainActivity targetClass) {
        return targetClass.controller;
    }

    private final IntentFilter receiverFilter = new IntentFilter();
    /**
     * The billing action gets its own filter because it is registered as exported, unlike the
     * app's own actions.
     */
    private final IntentFilter billingFilter =
            new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");

    {
        // Filled in the instance initializer, so both filters are complete before onStart
        // registers them.
        receiverFilter.addAction("live.10.emsg");
        receiverFilter.addAction("10.lacd");
        receiverFilter.addAction("live.10.nmsg");
        receiverFilter.addAction("10.avtard");
        receiverFilter.addAction("10.asdnm");
    }
    @Override
    protected final void onDestroy() {
        super.onDestroy();
        try {
            // Schedules the hint alarm only when progress is below 1.0 and more than 60 000 ms
            // remain. For example, 300 000 ms remaining sets it five minutes ahead, and 45 000 ms
            // sets nothing. FLAG_CANCEL_CURRENT replaces any earlier alarm with the same request
            // code and action.
            if (BuddyStore.getProgressRatio() < 1.0f) {
                long remain = BuddyStore.getRemainingMillis();
                if (remain > 60 * 1000) {
                    // schedule the hint alarm for when the remaining time has passed
                    int alarmMode = Alarm.mode;
                    AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                    Intent hintIntent = new Intent("live.brainbattle.hp_hint");
                    hintIntent.setClass(this, Alarm.class);
                    PendingIntent broadcast = PendingIntent.getBroadcast(this, 1, hintIntent,
                            PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
                    alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + remain, broadcast);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final MainScreen getController() {
        return controller;
    }
}
