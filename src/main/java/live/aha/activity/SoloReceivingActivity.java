/*
 * Incoming-call screen that rings, shows the caller and lets the user answer, decline or toggle
 * mute, video and speaker. onCreate reads the call from the launching intent, starts the ringtone
 * and optional vibration, and posts a timeout message 30 seconds out that records a missed call
 * and closes the screen. Answering stops the alert and cancels the timeout; for call type 0 it
 * sends an accept request on a background executor and handles the result on the UI thread in
 * onCallResult, while other types launch the call at once. Declining, leaving the screen
 * unanswered or a remote-cancel broadcast for the same peer also stop the alert and close it.
 */
package live.aha.activity;

import app.billing.AppUtil;
import app.buddy.BuddyStore;
import app.buddy.CdnConfig;
import app.buddy.NotificationHelper;
import app.call.AvatarUpdateListener;
import app.call.CallLauncher;
import app.call.CancelDialogListener;
import app.call.request.AcceptRequest;
import app.call.request.DeclineRequest;
import app.call.request.FriendDeclineRequest;
import app.chat.Contact;
import app.chat.UserProfile;
import app.request.ConnectionChecker;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbetro.sayhi.ChatService;
import com.velbetro.sayhi.IMWrapper;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

import live.brainbattle.R;
import live.brainbattle.Tracking;
import live.brainbattle.TrackingInstant;

import org.json.JSONObject;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class SoloReceivingActivity extends Activity implements View.OnClickListener
{
    /**
     * Static, so the tone URI is shared by all instances; onCreate overwrites it on every launch
     * from the preferences.
     */
    private static Uri defaultToneUri;

    public static final int
            DEFAULT_MODE = 0;

    /**
     * Read once from preferences in onCreate; each stop path cancels the vibrator only when this
     * is true.
     */
    private boolean vibrate;
    private ImageView iconView;
    /**
     * Set by cancelCall; once true, a late accept result is no longer acted on in showResult.
     */
    private boolean finished = false;
    protected String peerId;
    /**
     * Set when the call is handed to CallLauncher; onUserLeaveHint declines only while it is still
     * false.
     */
    protected boolean answered = false;

    /**
     * Built with the no-argument Handler constructor, so it uses the looper of the thread
     * constructing the activity.
     */
    private final Handler timeoutHandler = new CallTimeoutHandler();

    private ImageView muteButton, videoButton, speakerButton;

    protected UserProfile callData;

    protected boolean muted = false;
    protected boolean videoOn = true;
    protected boolean speakerOn = true;

    private Ringtone ringtone;
    private Contact contact;

    /**
     * Parsed only when callType is not 0; otherwise it stays null and is passed on as is to
     * CallLauncher and the message store.
     */
    protected Uri callUri;
    /**
     * callType 0 uses the accept and decline requests, other types the friend path with a call
     * URI; callMode picks the status text: 0 video, 1 audio, 2 game invitation.
     */
    private int callType, callMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        final Window window = getWindow();
        // These flags let the incoming-call screen show over the lock screen, wake the display and
        // keep it on while ringing.
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        final PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        int sdk = 3;
        try {
            sdk = Build.VERSION.SDK_INT;
        } catch (final NumberFormatException ignored) {
        }
        // Above API 19 isInteractive is asked, otherwise the older isScreenOn; when the screen was
        // off the full layout variant is inflated.
        final boolean screenNotYetOn = sdk > 19 ? !pm.isInteractive() : !pm.isScreenOn();
        setContentView(screenNotYetOn ? R.layout.activity_solo_receiving_full:R.layout.activity_solo_receiving );
        final Intent myIntent = getIntent();
        final String hiNumber = myIntent.getStringExtra("live.10.dt");
        // The contact found by the caller's number is used below for the name, avatar, country
        // flag and call records.
        contact = IMWrapper.getBuddyByHiNo(this,hiNumber);

        peerId = myIntent.getStringExtra("live.10.dt3");

        callType = myIntent.getIntExtra("live.10.dt5",0);
        videoOn = myIntent.getBooleanExtra("live.10.dt6",true);
        // If the profile extra is absent or not valid JSON, the exception is printed and callData
        // stays null.
        try {
            callData = UserProfile.parse(new JSONObject(myIntent.getStringExtra("live.10.dt8")));
        } catch (final Exception e) {
            e.printStackTrace();
        }
        callMode = myIntent.getIntExtra("live.10.dt9",0);

        ((TextView) findViewById(R.id.tv_name)).setText(contact.getName());
        muteButton = findViewById(R.id.bt_mute);
        muteButton.setOnClickListener(this);
        videoButton = findViewById(R.id.bt_video);
        videoButton.setOnClickListener(this);
        speakerButton = findViewById(R.id.bt_speaker);
        speakerButton.setOnClickListener(this);
        iconView = findViewById(R.id.iv_icon);
        final String iurl = contact.image;

        // The avatar is loaded only when the contact has a non-empty image key.
        if (iurl != null && iurl.length() > 0) {
            loadIcon(iurl, iconView);
        }

        final SharedPreferences myPref = PreferenceManager.getDefaultSharedPreferences(this);

        vibrate = myPref.getBoolean("pre_vibrate", false);
        if (vibrate) {
            final Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            // Waits 1500 ms, vibrates 500 ms, pauses 1500 ms, vibrates 500 ms; repeat index 0
            // loops the whole pattern until cancel is called.
            final long[] dur = new long[]{1500L, 500L, 1500L, 500L};
            v.vibrate(dur, 0);
        }
        final String soloSound = myPref.getString("solo_sound", "unknown");
        // A missing or empty preference falls back to the bundled calling tone, addressed as an
        // android.resource URI built from the package name and raw resource id.
        if (soloSound.equals("unknown") || soloSound.equals("")) {
            defaultToneUri = Uri.parse(new StringBuilder("android.resource://").append(getPackageName()).append("/").append(R.raw.tone_calling).toString());
        } else {
            defaultToneUri = Uri.parse(soloSound);

        }
        if (defaultToneUri != null) {
            ringtone = RingtoneManager.getRingtone(this, defaultToneUri);
        }

        if (ringtone != null) {
            ringtone.play();
        }

        if (callType != 0) {
            final String strUri = myIntent.getStringExtra("live.10.dt7");
            callUri = Uri.parse(strUri);
        }

        findViewById(R.id.bt_answer).setOnClickListener(this);
        findViewById(R.id.bt_decline).setOnClickListener(this);

        final TextView tvCallType = findViewById(R.id.tv_call_status);

        // Any other callMode leaves the status text from the layout unchanged.
        switch (callMode) {

            case 0:
                tvCallType.setText(R.string.calling_video);
                break;
            case 1:
                tvCallType.setText(R.string.calling_audio);
                break;
            case 2:
                //Game call
                tvCallType.setText(R.string.game_invitation);
                break;
        }
        TrackingInstant.applyCountryFlag(this, tvCallType, contact.getCountry(), true, false);
        View parent = findViewById(R.id.layout_frame);

        // The touch listener goes on the frame's parent, so drags that start on the frame scroll
        // the surrounding view.
        View grand = (View) parent.getParent();
        grand.setOnTouchListener(new ScrollTouchListener(grand, parent));
        // The timeout fires the handler after 30 seconds unless message 1299 is removed first by
        // answer, decline or onDestroy.
        timeoutHandler.sendEmptyMessageDelayed(1299, 30000);
    }


    /**
     * Runs on a worker thread: sends the accept request synchronously, then posts to the UI thread
     * to handle the result unless cancelCall ran meanwhile.
     */
    public static void showResult(SoloReceivingActivity a, Activity ctx) {

        final int errCode = new AcceptRequest(ctx, a.peerId, a.contact.hiNo).send();
        a.runOnUiThread(() -> {
            if (!a.finished) {
                onCallResult(a, errCode, ctx);
            }
        });
    }


    /**
     * Always dismisses the waiting dialog first. Code 0 means accepted: it reports login when no
     * session exists, launches the call with launch type 0, marks it answered and closes the
     * screen. Codes 208, 204 and 211 show their own long toasts; any other code goes to
     * showErrorIfNeeded and, if that shows nothing, a short toast with the raw number, e.g.
     * ERROR:99. Each error branch also finishes the activity.
     */
    public static void onCallResult(SoloReceivingActivity a, int errCode, Activity ctx) {
        try {
            BuddyStore.dismissWaitingDialog();
            if (errCode == 0) {
                if (!TrackingInstant.hasSession()) {
                    Tracking.reportLogin(a, ChatService.getInstance(a));
                }
                UserProfile remoteUser = a.callData;
                String hiNo = a.peerId;
                final int mode = a.callMode;
                final Uri uri = a.callUri;
                final CallLauncher cl = new CallLauncher(false);
                cl.launchCallTo(0, mode, a, uri, remoteUser, hiNo);
                a.answered = true;
                a.finish();
            } else {

                int resId = -1;
                switch (errCode) {

                    case 208:
                        resId = R.string.error_pick_by_others;
                        break;
                    case 204:
                        resId = R.string.error_hang_by_remote;
                        break;
                    case 211:
                        resId = R.string.error_accept_too_late;
                        break;
                    default:
                        break;
                }

                if (resId != -1) {
                    AppUtil.showLongToast(a, resId);
                    a.finish();
                } else {
                    if (!BuddyStore.showErrorIfNeeded(ctx, errCode)) {
                        AppUtil.showShortToast(a, "ERROR:" + errCode);
                    }
                    a.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the timeout message: stops the ringtone and vibration, stores the call record and
     * shows a missed-call notification, then finishes even if those steps threw.
     */
    private final class CallTimeoutHandler extends Handler
    {

        public CallTimeoutHandler() {
            super();
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                final SoloReceivingActivity a = SoloReceivingActivity.this;
                if (ringtone != null) {
                    ringtone.stop();
                    ringtone = null;
                }
                if (vibrate) {
                    final Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    v.cancel();
                }
                BuddyStore.insertOrUpdateMessage(a.getContentResolver(), contact.hiNo, videoOn, 6, callUri, null);//missed
                NotificationHelper.showMissedCall(a, contact);

            } catch (final Exception e) {
                e.printStackTrace();
            }
            finish();
        }
    }

    /**
     * Marks the activity finished before closing it, so a pending accept result posted by
     * showResult is ignored.
     */
    public static void cancelCall(SoloReceivingActivity a) {
        a.finished = true;
        a.finish();
    }

    /**
     * Looks first in the in-memory bitmap cache, then decodes a file of that name under
     * CdnConfig.fallbackBaseUrl and caches it, and otherwise leaves loading to the contact's
     * avatar loader. Read and decode errors are swallowed, leaving the view unchanged.
     */
    private void loadIcon(String key, ImageView imageView) {
        final Bitmap cached = TrackingInstant.getBitmap(key);
        if (cached != null) {
            imageView.setImageBitmap(cached);
        } else {
            final File file = new File(CdnConfig.fallbackBaseUrl, key);
            if (file.exists()) {

                final ByteArrayOutputStream bos = new ByteArrayOutputStream();
                try{

                    BufferedInputStream inputStream = new BufferedInputStream  (new FileInputStream( file));
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    try {
                        inputStream.close();
                    } catch (Exception ignored) {
                    }
                    if (bitmap != null){
                        ChatService.cacheIcon(key, bitmap);
                        imageView.setImageBitmap(bitmap);
                    }
                } catch (Exception ignored) {
                } finally {
                    try {
                        bos.close();
                    } catch (Exception ignored) {
                    }
                }
            } else {


                contact.loadAvatar(this, imageView);

            }
        }
    }

    /**
     * Stops the alert and cancels the timeout, then notifies the server asynchronously; friend
     * calls (callType not 0) also store the call record with status 7. It does not finish the
     * activity.
     */
    private void declineCall() {
        if (ringtone != null) {
            ringtone.stop();
            ringtone = null;
        }
        if (vibrate) {
            final Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            v.cancel();
        }
        final Activity ctx = this;
        AppUtil.showShortToast(ctx, R.string.call_declined);
        timeoutHandler.removeMessages(1299);
        if (callType == 0) {
            DeclineRequest.sendAsync(ctx, peerId, ConnectionChecker.sessionToken, 0);
        } else {

            FriendDeclineRequest.sendAsync(ctx, peerId, ConnectionChecker.sessionToken, 0);
            BuddyStore.insertOrUpdateMessage(getContentResolver(), contact.hiNo, videoOn, 7, callUri, null);//declined=7
        }
    }


    @Override
    public void onClick(View view) {

        final int id = view.getId();
        if (id == R.id.bt_answer) {
            // The ringtone field is not cleared here; onDestroy stops and clears it later.
            if (ringtone != null)
                ringtone.stop();
            if (vibrate) {
                final Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                v.cancel();
            }
            timeoutHandler.removeMessages(1299);
            if (callType == 0) {
                // Type 0 shows a cancellable progress dialog and runs the blocking accept request
                // off the UI thread; the result arrives through showResult and onCallResult.
                BuddyStore.showProgressWithListener(this, new CancelDialogListener(this));
                ChatService.executor.execute(() -> showResult(this, this));
            } else {
                UserProfile remoteUser = callData;
                String hiNo = peerId;
                final int mode = callMode;
                final Uri uri = callUri;
                final CallLauncher cl = new CallLauncher(false);
                // Other types skip the server accept and launch the call directly with launch type
                // 3.
                cl.launchCallTo(3, mode, this, uri, remoteUser, hiNo);
                answered = true;
                finish();
            }
        } else if (id == R.id.bt_decline) {
            declineCall();
            finish();
        } else if (id == R.id.bt_mute) {
            // muted and speakerOn are only flipped and shown here, while videoOn is also passed
            // with the call records.
            muted = !muted;
            muteButton.setImageResource(muted ? R.drawable.img_toggle_mute_on : R.drawable.img_toggle_mute_off);
        } else if (id == R.id.bt_video) {
            videoOn = !videoOn;
            videoButton.setImageResource(videoOn ? R.drawable.img_toggle_video_on : R.drawable.img_toggle_video_off);
        } else if (id == R.id.bt_speaker) {
            speakerOn = !speakerOn;
            speakerButton.setImageResource(speakerOn ? R.drawable.img_toggle_sound_on : R.drawable.img_toggle_sound_off);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the timeout message here keeps the delayed handler from running after the
        // activity is destroyed.
        timeoutHandler.removeMessages(1299);
        try {
            if (ringtone != null) {
                ringtone.stop();
                ringtone = null;
            }
            if (vibrate) {
                final Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                v.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back declines the call; the key is then passed on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            declineCall();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The receiver is registered only between onResume and onPause, so a remote cancel
        // arriving while paused is not seen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(hangupReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(hangupReceiver, filter);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Leaving the screen, e.g. by pressing Home, while still unanswered counts as a decline
        // and marks the activity finished.
        if (!answered) {
            declineCall();
            cancelCall(this);
        }
    }

    /**
     * Static wrapper that runs loadIcon and discards any exception it throws.
     */
    public static void loadIconSafely(SoloReceivingActivity a, String key, ImageView imageView) {
        try {
            a.loadIcon(key, imageView);
        } catch (Exception ignored) {
        }
    }

    /**
     * Acts on the remote-cancel action only when its sender extra matches peerId; friend calls
     * (callType not 0) also get a missed-call record and notification before the ringtone stops
     * and the screen finishes.
     */
    private final BroadcastReceiver hangupReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                final String action = intent.getAction();
                if (action.equals("10.friend.remotecel")) {
                    final String fromId = intent.getStringExtra("live.10.dt");
                    if (fromId.equals(peerId)) {
                        if (callType != 0) {
                            BuddyStore.insertOrUpdateMessage(getContentResolver(), contact.hiNo, videoOn, 6, callUri, null);//missed
                             NotificationHelper.showMissedCall(SoloReceivingActivity.this, contact);
                        }
                        if (ringtone != null) {
                            ringtone.stop();
                        }
                        finish();
                    }
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Matches only the single action the receiver checks; it is filled in the instance initializer
     * below.
     */
    private final IntentFilter filter;
    /**
     * Changes the shared tone URI; the next onCreate overwrites it from preferences.
     */
    public static void setRingtoneUri(String uristr) {
        defaultToneUri = Uri.parse(uristr);
    }

    {
        final IntentFilter f = new IntentFilter();
        f.addAction("10.friend.remotecel");
        filter = f;
    }
}
