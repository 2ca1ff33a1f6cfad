/*
 * Runs a one-to-one call screen as an abstract activity whose subclass builds the call panel and
 * RTC helper in setupCall. onCreate wakes the screen over the lock screen, schedules a 45-second
 * no-answer timeout and reads the peer and call type from the intent. It then either requests
 * Bluetooth connect access or starts the camera and microphone permission chain, whose last grant
 * calls setupViews to bind the views. Lifecycle callbacks tie the RTC helper's foreground flag,
 * video capture and the local broadcast receiver (decline, gift, remote cancel) to resume and
 * pause, and the EventBus subscription to start and stop. hideControls switches to the connected
 * layout and cancels the timeout, and the shared timeoutHandler also drives the audio call timer.
 */
package live.aha.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import app.buddy.BuddyStore;
import app.buddy.NotificationHelper;
import app.billing.AnimItem;
import app.billing.AppUtil;
import app.billing.IntValue;
import app.billing.PermissionRequester;
import app.call.CallbackForwarder;
import app.call.ui.CallController;
import app.call.ui.CallScreen;
import app.call.ui.ChatPanelBase;
import app.chat.Contact;
import app.chat.Gift;
import app.chat.GiftIcon;
import app.gift.GiftShownCallback;

import com.velbetro.sayhi.IMWrapper;
import com.velbetro.sayhi.profile.ReceivedGiftsActivity;
import com.velbetro.sayhi.viewhelper.SmileyPanel;

import java.util.HashMap;
import java.util.Timer;

import live.brainbattle.R;
import live.brainbattle.TrackingInstant;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public abstract class SoloCallingActivity extends SoloCallingActivityInstant implements CallScreen {
    /**
     * Chat panel for the call; the back key, gift overlay, getRoomId and hideControls read it.
     */
    protected BattleCallPanel callSession;
    /**
     * Must be assigned by setupCall, because onDestroy, onPause and onResume use it without a null
     * check.
     */
    protected VideoChatViewHelper rtcManager;

    protected Contact callInfo;
    protected Uri mediaUri;
    protected boolean videoCall;
    /**
     * Set by the subclass from the intent; 1 selects the ringing layout and tone in setupViews,
     * and any value other than 0 makes a remote cancel record a missed call.
     */
    protected int callState;
    /**
     * Room id from the intent, matched against decline and remote-cancel broadcasts; getRoomId
     * does not return it.
     */
    private String roomId;
    /**
     * Carries both the no-answer message (what 1210) and the repeating audio timer runnable;
     * TimeoutHandler finishes the activity on any message it receives.
     */
    private final Handler timeoutHandler = new TimeoutHandler();
    private final IntentFilter callFilter;
    private MediaPlayer ringtonePlayer;
    private TextView audioTimerText;
    private AnimItem giftAnimator;
    /**
     * Shows the seconds since callSession.lastSentAt and reposts itself every second; for example
     * 125000 ms elapsed gives 125 seconds for AppUtil.formatDuration. It stops rescheduling when
     * audioTimerText is null, as it is for video calls.
     */
    private final Runnable timerTicker = new Runnable() {
        @Override
        public final void run() {
            try {
                if (audioTimerText != null) {
                    long now = System.currentTimeMillis();
                    int seconds = (int) ((now - callSession.lastSentAt) / 1000);
                    audioTimerText.setText(AppUtil.formatDuration(seconds));

                    // Removing first leaves a single pending tick even if the runnable was posted
                    // more than once.
                    timeoutHandler.removeCallbacks(this);
                    timeoutHandler.postDelayed(this, 1000);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
    private FrameLayout giftAnimContainer;
    /**
     * Created lazily by requestCallPermissions; until then permission results go to the
     * superclass.
     */
    private PermissionRequester permissionRequester = null;
    /**
     * Stays true until record-audio access is granted; the shown subclass checks it before hanging
     * up on user leave.
     */
    protected boolean permissionPending = true;
    /**
     * Time of the first back press of the double-press exit window; 0 means none is pending.
     */
    private long lastBackPressTime = 0L;

    private TextView statusText;
    private TextView nameText;
    protected TextView pointsText;
    private RecyclerView giftListView = null;

    /**
     * Builds the filter once; it is registered with the local broadcast manager in onResume and
     * removed in onPause.
     */
    public SoloCallingActivity() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("10.friend.decline");
        intentFilter.addAction("10.gift.receive");
        intentFilter.addAction("10.friend.remotecel");  // remote cancel

        callFilter = intentFilter;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Window window = getWindow();
        // Lets the call show and wake the device over the keyguard and keeps the screen on for the
        // whole call.
        int flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
        window.addFlags(flags);

        // Paired with TrackingInstant.resume at the end of onDestroy.
        TrackingInstant.suspend();

        AppUtil.setTransparentStatusBar(this);

        // After 45000 ms (45 s) TimeoutHandler drops the call unless endCall, hideControls or
        // onDestroy removes message 1210 first.
        timeoutHandler.sendEmptyMessageDelayed(1210, 45000);

        final Intent intent = getIntent();
        String peerNo = intent.getStringExtra("live.10.dt");
        // setupCall reads callInfo, videoCall and mediaUri, so they are set before it runs.
        callInfo = IMWrapper.getBuddyByHiNo(this, peerNo);
        // Calls are treated as video unless the extra says otherwise.
        videoCall = intent.getBooleanExtra("org.appspot.apprtc.VIDEO_CALL", true);
        roomId = intent.getStringExtra("org.appspot.apprtc.ROOMID");
        mediaUri = Uri.parse(intent.getStringExtra("live.10.dt3"));

        setupCall(intent);

        // On API 31 and later without Bluetooth connect access, that permission is requested first
        // through CallbackForwarder; otherwise the camera and microphone chain starts at once.
        if (Build.VERSION.SDK_INT > 30 && ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), new CallbackForwarder(this))
                    .launch(Manifest.permission.BLUETOOTH_CONNECT);
        } else {
            requestCallPermissions();
        }
    }

    protected abstract void setupCall(Intent intent);

    @Override
    public final void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (permissionRequester != null) {
            permissionRequester.onPermissionsResult(requestCode, permissions, grantResults);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    protected abstract void releaseResources();

    @Override
    protected final void onDestroy() {
        releaseRingtone();
        rtcManager.start();
        rtcManager.isForeground = false;
        releaseResources();

        timeoutHandler.removeMessages(1210);
        timeoutHandler.removeCallbacks(timerTicker);

        super.onDestroy();
        TrackingInstant.resume();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the smiley panel first, then the soft keyboard, and only then counts toward
        // the double press that leaves the call.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (callSession != null) {
                    final SmileyPanel panel = callSession.inputHelper;
                    if (panel != null && panel.isPanelVisible()) {
                        panel.togglePanel();
                        return true;
                    }
                    if (callSession.isKeyboardOpen()) {
                        callSession.refreshView();
                        return true;
                    }
                }

                long current = System.currentTimeMillis();
                // Two presses within 6000 ms end the call: a press at 0 ms shows the toast, a
                // second at 4000 ms hangs up and finishes, while one at 7000 ms only restarts the
                // window.
                if (current - lastBackPressTime < 6000) {
                    lastBackPressTime = 0;
                    onCallHangUp();
                    finish();

                } else {
                    lastBackPressTime = current;
                    AppUtil.showLongToast(this, R.string.press_again_to_quit);
                }
                // Back is always consumed here, so the default back handling never runs.
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public final void showGift(GiftIcon giftIcon, boolean isSender) {
        // The animation item is created and loaded once, then reused for every later gift.
        if (giftAnimator == null) {
            giftAnimator = new AnimItem(this, getPackageName());
            giftAnimator.load();
        }

        // Only the sender path gets a GiftShownCallback; the receiver path passes null.
        final GiftShownCallback bitmapSource = isSender ? new GiftShownCallback(this, giftIcon) : null;
        // Skipped until setupViews has bound the container.
        if (giftAnimContainer != null) {
            ReceivedGiftsActivity.loadGiftAnimation(this, giftAnimContainer, giftAnimator,
                    giftIcon.getGiftId(), bitmapSource, 0);
        }
    }

    /**
     * Delivered on the main thread between onStart and onStop; 1 shows a retry toast, 2 refreshes
     * the points label from BuddyStore.latestSeq, and any exception is swallowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IntValue val) {
        int value = val.value;
        try {
            if (value == 1) {
                AppUtil.showLongToast(this, R.string.error_try_later);

            } else if (value == 2) {
                if (pointsText == null) {
                    HashMap<Integer, Timer> timerMap = BuddyStore.timers;
                } else {
                    pointsText.setText(String.valueOf(BuddyStore.latestSeq));
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public final void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Foreground flag, video capture and the call receiver follow pause and resume together,
        // so broadcasts sent while paused are not handled.
        rtcManager.isForeground = false;
        stopVideoCapture();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(callReceiver);
    }

    @Override
    public final void onResume() {
        super.onResume();
        rtcManager.isForeground = true;
        startVideoCapture();
        LocalBroadcastManager.getInstance(this).registerReceiver(callReceiver, callFilter);
    }

    protected abstract void startVideoCapture();

    protected abstract void stopVideoCapture();

    @Override
    protected final void onUserLeaveHint() {
        super.onUserLeaveHint();
        handleUserLeave();
    }

    protected abstract void handleUserLeave();

    @Override
    public final void onCallHangUp() {
        rtcManager.start();
    }

    @Override
    public final void endCall() {
        // statusText is bound in setupViews, so this needs the permission chain to have completed.
        statusText.setText(R.string.calling_connecting);
        timeoutHandler.removeMessages(1210);
    }

    @Override
    public final void hideControls() {
        releaseRingtone();
        if (videoCall) {
            statusText.setVisibility(View.GONE);
            nameText.setVisibility(View.GONE);
            findViewById(R.id.bt_end_call).setVisibility(View.GONE);
            findViewById(R.id.bt_exit).setVisibility(View.VISIBLE);
        } else {
            statusText.setText(R.string.call_audio);
            audioTimerText.setVisibility(View.VISIBLE);
            timeoutHandler.postDelayed(timerTicker, 1000);
            AppUtil.showLongToast(this, R.string.hint_place_phone_to_ear);
        }
        findViewById(R.id.layout_hidden).setVisibility(View.VISIBLE);
        findViewById(R.id.bt_chat).setVisibility(View.VISIBLE);
        rtcManager.setPipMode(false);
        // The add-buddy button fades in when there is no peer, or when the peer's hiNo is all
        // digits and BuddyStore has no record of it.
        final Contact peer = callSession.currentPeer;

        if (peer != null) {
            if (!BuddyStore.hasRecord(this, peer.hiNo) && AppUtil.isDigitsOnly(peer.hiNo)) {
                final View view2 = findViewById(R.id.bt_add_buddy);
                view2.setVisibility(View.VISIBLE);
                Animation fadeIn = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
                view2.startAnimation(fadeIn);
            }
        } else {
            final View view2 = findViewById(R.id.bt_add_buddy);
            view2.setVisibility(View.VISIBLE);
            Animation fadeIn = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
            view2.startAnimation(fadeIn);

        }

        // The call is connected, so the no-answer timeout is cancelled; pointsText was bound in
        // setupViews.
        timeoutHandler.removeMessages(1210);
        pointsText.setVisibility(View.VISIBLE);
        final View view = findViewById(R.id.bt_gift);
        view.setVisibility(View.VISIBLE);
        Animation fadeIn = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        view.startAnimation(fadeIn);
    }

    /**
     * Acts only on broadcasts whose id equals roomId. Missing extras throw and are caught by the
     * outer catch.
     */
    private final BroadcastReceiver callReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent1) {
            try {
                String action = intent1.getAction();
                // Decline picks its toast from the int extra: 0 declined, 1 busy, 2 slow network
                // with the peer's name, any other value the generic retry text; then it hangs up
                // and finishes.
                if (action.equals("10.friend.decline")) {
                    String hi = intent1.getStringExtra("live.10.dt");
                    if (hi.equals(roomId)) {
                        rtcManager.stop();
                        int reason = intent1.getIntExtra("live.10.dt2", 0);
                        String string;
                        switch (reason) {
                            case 2:
                                string = getString(R.string.call_decline_network_slow, callInfo.getDisplayName(SoloCallingActivity.this));
                                break;
                            case 1:
                                string = getString(R.string.call_busy);
                                break;
                            case 0:
                                string = getString(R.string.call_declined);
                                break;
                            default:
                                string = getString(R.string.error_try_later);
                        }
                        AppUtil.showLongToast(SoloCallingActivity.this, string);
                        onCallHangUp();
                        finish();
                    }
                } else if ("10.gift.receive".equals(action)) {
                    // Gift broadcasts are shown whatever their room id, and a parse failure is
                    // caught here rather than by the outer catch.
                    try {
                        JSONObject json = new JSONObject(intent1.getStringExtra("live.10.dt"));
                        final Gift gift = Gift.fromJson(SoloCallingActivity.this, json);
                        showGift(gift.icon, true);
                    } catch (Exception ignore) {
                        ignore.printStackTrace();
                    }
                } else if (action.equals("10.friend.remotecel")) {   // remote cancel
                    // When callState is not 0, a message with 6 is stored for the peer and a
                    // missed-call notification shown before the cancel toast and finish.
                    String to = intent1.getStringExtra("live.10.dt");
                    if (to.equals(roomId)) {
                        if (callState != 0) {
                            BuddyStore.insertOrUpdateMessage(getContentResolver(), callInfo.hiNo,
                                    videoCall, 6, mediaUri, null);
                            NotificationHelper.showMissedCall(SoloCallingActivity.this, callInfo);
                        }
                        AppUtil.showLongToast(SoloCallingActivity.this, R.string.call_canceled);
                        finish();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Stops and frees the player only while it is playing, then clears the field so later calls do
     * nothing.
     */
    void releaseRingtone() {
        if (ringtonePlayer != null && ringtonePlayer.isPlaying()) {
            ringtonePlayer.stop();
            ringtonePlayer.release();
            ringtonePlayer = null;
        }
    }

    /**
     * Video calls ask for the camera (106) and, once granted, the microphone (105); audio calls
     * ask only for the microphone. Granting 105 clears permissionPending and binds the views; any
     * denial finishes the activity.
     */
    private void requestCallPermissions() {
        if (permissionRequester == null) {
            permissionRequester = new PermissionRequester(this);
        }
        PermissionRequester.PermissionCallback callback = new PermissionRequester.PermissionCallback() {
            @Override
            public final void onResult(final int requestCode, final int permissionStatus) {
                if (permissionStatus == PackageManager.PERMISSION_GRANTED) {     // permission granted
                    switch (requestCode) {
                        // Camera granted: continue with the microphone, reusing this same
                        // callback.
                        case 106:   // camera
                            permissionRequester.requestPermissionWithRationale(
                                    Manifest.permission.RECORD_AUDIO,
                                    105, // record audio
                                    this);
                            break;
                        case 105:   // record audio
                            permissionPending = false;
                            setupViews(SoloCallingActivity.this);
                        default:
                    }
                } else {
                    finish();
                }
            }

            @Override
            public final String getRationale(final int requestCode) {
                switch (requestCode) {
                    case 106:   // camera
                        return getString(R.string.permission_camera_explain);
                    case 105:   // record audio
                        return getString(R.string.permission_record_audio_explain);
                    default:
                        return "";
                }
            }

            @Override
            public final String getDeniedMessage(final int requestCode) {
                switch (requestCode) {
                    case 106:   // camera
                        return getString(R.string.permission_camera_set_in_settings);
                    case 105:   // record audio
                        return getString(R.string.permission_record_audio_set_in_settings);
                    default:
                        return "";
                }
            }
        };

        if (videoCall) {
            permissionRequester.requestPermissionWithRationale(Manifest.permission.CAMERA, 106, callback);
        } else { // just audio call
            permissionRequester.requestPermissionWithRationale(Manifest.permission.RECORD_AUDIO, 105, callback);
        }
    }

    /**
     * Static entry to the permission chain for callers that hold the activity.
     */
    public static void startCallPermissions(SoloCallingActivity activity) {
        activity.requestCallPermissions();
    }

    // Binds the call screen views once the needed permissions are granted.
    static void setupViews(SoloCallingActivity activity) {
        // Runs after the microphone grant. callState 1 gives picture-in-picture, a calling status,
        // an end-call listener and a looping tone; other states show connecting, hiding the end
        // button for video or adding a hang-up listener for audio.
        activity.rtcManager.attachView(activity.findViewById(R.id.layout_total));
        activity.statusText = activity.findViewById(R.id.tv_call_status);
        if (activity.callState == 1) {
            activity.rtcManager.setPipMode(true);
            if (activity.videoCall) {
                activity.statusText.setText(R.string.calling_video);
            } else {
                activity.statusText.setText(R.string.calling_audio);
            }
            activity.findViewById(R.id.bt_end_call).setOnClickListener(new CallEndClickListener(activity));
        } else {
            activity.statusText.setText(R.string.calling_connecting);
            if (activity.videoCall) {
                activity.findViewById(R.id.bt_end_call).setVisibility(View.GONE);
            } else {
                activity.findViewById(R.id.bt_end_call).setOnClickListener(new HangUpClickListener(activity));
            }
        }
        activity.nameText = activity.findViewById(R.id.tv_name_large);
        activity.nameText.setText(activity.callInfo.getDisplayName(activity));
        if (activity.callState == 1) {
            activity.ringtonePlayer = MediaPlayer.create(activity, R.raw.tone_calling);
            activity.ringtonePlayer.setLooping(true);
            activity.ringtonePlayer.start();
        }
        final ImageView avatarView = activity.findViewById(R.id.iv_avatar_large);
        // Video calls hide the avatar and never bind audioTimerText, which keeps the timer
        // runnable from rescheduling.
        if (activity.videoCall) {
            avatarView.setVisibility(View.INVISIBLE);
        } else {
            final Contact contact = activity.callInfo;
            contact.loadAvatar(activity, avatarView);
            activity.audioTimerText = activity.findViewById(R.id.tv_audio_timer);
        }
        // The points label starts hidden until hideControls shows it; its clicks go to the call
        // panel.
        activity.pointsText = activity.findViewById(R.id.tv_points);
        activity.pointsText.setVisibility(View.INVISIBLE);
        activity.pointsText.setOnClickListener(activity.callSession);
        if (activity.pointsText == null) {
            HashMap<Integer, Timer> timerMap = BuddyStore.timers;
        } else {
            activity.pointsText.setText(String.valueOf(BuddyStore.latestSeq));
        }
        // Once this is set, showGift can play animations.
        activity.giftAnimContainer = activity.findViewById(R.id.gift_anim_container);
    }

    public static void showGiftOverlay(SoloCallingActivity activity, GiftIcon giftIcon) {
        // Does nothing without a call panel; the gift list is inflated once and, for group panels,
        // pushed down 65 dp converted to pixels.
        if (activity.callSession != null) {
            if (activity.giftListView == null) {
                activity.giftListView = activity.callSession.inflateGiftView();
                if (activity.callSession.isGroup) {
                    ((ViewGroup.MarginLayoutParams) activity.giftListView.getLayoutParams()).topMargin = AppUtil.dpToPx(activity, 65);
                }
            }

            ChatPanelBase.addGiftItem(activity.giftListView, giftIcon);
        }

    }

    /**
     * Handles every message the same way: stops the tone, shows a no-response toast naming the
     * peer when known, and finishes.
     */
    private final class TimeoutHandler extends Handler {
        @Override
        public final void handleMessage(Message msg) {
            try {
                releaseRingtone();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if (callInfo != null) {    // show call failure
                AppUtil.showLongToast(SoloCallingActivity.this,
                        getString(R.string.solo_call_no_response, callInfo.getDisplayName(SoloCallingActivity.this)));
            }
            finish();
        }
    }

    @Override
    public final String getRoomId() {
        if (callSession != null) {
            return callSession.getPeerId();
        }
        return null;
    }

    @Override
    public final CallController getCallController() {
        return rtcManager;
    }

    @Override
    public final void setCallListener(final CallController.CallEvents callEvents) {
        this.rtcManager.setListener(callEvents);
    }

    @Override
    public final ChatPanelBase getChatPanel() {
        return callSession;
    }

}
