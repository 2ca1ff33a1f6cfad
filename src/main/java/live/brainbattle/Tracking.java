/*
 * Hooks app-wide behaviour into TrackingInstant. It names the main, notification, receiver and
 * chat classes the base asks for, and starts IMWrapper, ChatService and PAGSdk in onCreate. It
 * also reacts to session start and reset, creates pinned home-screen shortcuts to a contact's
 * chat, and resets the launcher badge when MainActivity is created. A static per-buddy cache holds
 * typed input, and reportLogin logs in from stored values only when no session exists.
 */
package live.brainbattle;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import app.buddy.AppPrefs;
import app.billing.AppUtil;
import app.billing.RegistrationStore;
import app.chat.Contact;
import app.log.Logger;
import app.service.ChatServiceApi;

import me.leolin.shortcutbadger.ShortcutBadgeException;
import me.leolin.shortcutbadger.ShortcutBadger;

import com.bytedance.sdk.openadsdk.api.init.PAGConfig;
import com.bytedance.sdk.openadsdk.api.init.PAGSdk;
import com.velbetro.sayhi.BubbleChatActivity;
import com.velbetro.sayhi.ChatActivity;
import com.velbetro.sayhi.ChatOfficialActivity;
import com.velbetro.sayhi.ChatService;
import com.velbetro.sayhi.IMWrapper;
import com.velbetro.sayhi.receiver.BootReceiver;
import com.velbetro.sayhi.receiver.ShortcutReceiver;

import common.utils.Alarm;

import java.util.HashMap;

import live.aha.activity.MatchFlipActivityApp;
import live.aha.activity.SoloCallingActivityApp;

public class Tracking extends TrackingInstant {

    public static final int defaultValue = 0;

    /**
     * HashMap stores the Editable reference itself, so later edits to that input show through
     * getCachedText. An entry stays until it is replaced or cleared by empty input.
     */
    private static final HashMap<String, CharSequence> textCache = new HashMap<>();

    /**
     * Null or empty input removes the buddy's entry, so getCachedText then returns null.
     */
    public static void cacheText(final String buddyNo, final Editable input) {
        if (TextUtils.isEmpty(input)) {
            Tracking.textCache.remove(buddyNo);
        } else {
            Tracking.textCache.put(buddyNo, input);
        }
    }
    public static void reportLogin(
            final Context ctx,final ChatServiceApi s) {
        // Nothing to do when the base already has a session.
        if (TrackingInstant.hasSession()) {
            return;
        }
        try {
            final Context app=ctx.getApplicationContext();
            final String regId = RegistrationStore.getRegistrationId(app);
            final int lastSecre=AppPrefs.getStoredLevel(ctx);
            // Only stored levels 2 and 4 log in; any other level returns without a login.
            if(lastSecre==2||lastSecre==4){
                final SharedPreferences preferences = ctx.getSharedPreferences("rxs", Activity.MODE_PRIVATE);
                final String phone = preferences.getString("fW", "");
                final String prep = preferences.getString("fU", "");
                // An empty phone value stops the login; the fU value may be empty but not null.
                if (null == phone || phone.length() <= 0 || null == prep) return;
                ((ChatService) s).login(lastSecre, phone, prep, true, null, regId,
                        null,null,0,null, null,null,null,null,null,0L);
            }
            return;
        }catch (Exception ignore) {
            // Any failure, including s not being a ChatService, is logged rather than thrown.
            Logger.error("Tracking","ERROR in loginSecre!",ignore);
            ignore.printStackTrace();
        }

    }
    @Override
    public final void onSessionReset() {
        ChatService.resetSession(this);
    }
    /**
     * On each session start, cancels the notification with id 15212 and schedules the Alarm.
     */
    @Override
    public final void onSessionStart() {
        ((NotificationManager) this.getSystemService(NOTIFICATION_SERVICE)).cancel(15212);
        new Alarm();
        Alarm.schedule(this);
    }
    @Override
    public final Class getMainActivityClass() {
        return MainActivity.class;
    }
    @Override
    public final Class getNotificationClass() {
        return MatchFlipActivityApp.class;
    }
    @Override
    public final Class getClassForType(final int type) {
        // Type 2 opens the solo game screen; every other type opens the solo calling screen.
        if (type == 2) {
            return SoloGameActivityApp.class;
        }
        return SoloCallingActivityApp.class;
    }
    /**
     * Creates a home-screen shortcut that opens the chat with c. System senders and official
     * contacts go to ChatOfficialActivity, and everyone else goes to ChatActivity.
     */
    @Override
    public final void onProfileReady(final Activity act, final Contact c) {
        try {
            Intent shortcutIntent;
            final String pid = c.hiNo;
            final Intent resultIntent = new Intent();
            shortcutIntent = new Intent(act,
                    AppUtil.isSystemSenderId(pid) ? ChatOfficialActivity.class : c.isOfficial()? ChatOfficialActivity.class : ChatActivity.class);

            // NEW_TASK lets the launcher start the chat from outside any task. CLEAR_TOP clears
            // activities above an existing instance.
            shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            shortcutIntent.putExtra("live.10.dt2", pid);
            shortcutIntent.putExtra("live.10.dt3", c.getName());
            shortcutIntent.putExtra("live.10.dt4", c.gender);
            shortcutIntent.putExtra("live.10.dt5", c.seqNo);
            final String url = c.image;
            if (null != url) {
                shortcutIntent.putExtra("live.10.dt6", url);
            }
            Bitmap bitmap;
            // Uses the cached bitmap only when the contact has a non-empty image url. Without a
            // url, or when getBitmap returns null, the default avatar resource is used; res is 0
            // only when a bitmap exists.
            if (null==url || url.length() <= 0) {
                bitmap = null;
            } else {
                bitmap = TrackingInstant.getBitmap(pid);
            }

            final int res = (bitmap == null) ?R.drawable.avatar_unknown_default :0;
            // Below Android 8.0, the shortcut is requested through the legacy INSTALL_SHORTCUT
            // broadcast and the toast shows at once. From 8.0 on, ShortcutManager asks the
            // launcher to pin it.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                resultIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
                resultIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, c.getDisplayName(act));
                if(bitmap != null)
                    resultIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
                else
                    resultIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(act, res));
                resultIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                act.sendBroadcast(resultIntent);
                AppUtil.showShortToast(act, R.string.shortcut_created);
            }else  {
                final ShortcutManager shortcutManager = (ShortcutManager)act.getSystemService(Context.SHORTCUT_SERVICE);
                // Returns quietly when the launcher cannot pin shortcuts.
                if(!shortcutManager.isRequestPinShortcutSupported()) return;
                final ShortcutInfo.Builder pinShortcutInfo =
                        new ShortcutInfo.Builder(act, pid);
                if(null!=bitmap) {
                    pinShortcutInfo.setIcon(Icon.createWithBitmap(bitmap));
                }else{
                    pinShortcutInfo.setIcon(Icon.createWithResource(act, res));
                }
                // ShortcutInfo rejects an intent without an action, so ACTION_MAIN is set here.
                shortcutIntent.setAction(Intent.ACTION_MAIN);
                pinShortcutInfo.setShortLabel(c.getDisplayName(act));
                pinShortcutInfo.setIntent(shortcutIntent);
                // ShortcutReceiver gets the shortcut_created broadcast through this sender. The
                // mutability flag is required for a PendingIntent on Android 12 and later.
                final PendingIntent shortcutCallbackIntent = PendingIntent.getBroadcast(act, 0,
                        new Intent(act, ShortcutReceiver.class).setAction("shortcut_created"),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                shortcutManager.requestPinShortcut(pinShortcutInfo.build(),
                        shortcutCallbackIntent.getIntentSender());
            }
        } catch (Exception e) {
            // Any failure is logged and no shortcut is made.
            Logger.error("Tracking","ERROR in addBuddyShortcut!!",e);
        }

    }
    @Override
    public final void onCreate() {
        super.onCreate();
        // Creates the IMWrapper instance before ChatService.initialize runs.
        IMWrapper.getInstance();
        ChatService.initialize(this);
        try {
            // The result goes to SdkInitCallback. Error is caught as well as Exception, so a
            // linkage or init error inside the ad SDK is printed instead of stopping startup.
            PAGSdk.init(this, new PAGConfig.Builder().appId("YOUR_PANGLE_APP_ID").useTextureView(true).
                    titleBarTheme(1)
                    .debugLog(false).
                    supportMultiProcess(false).setChildDirected(
                            0).setGDPRConsent(0)
                    .build(), new SdkInitCallback());
        }catch(Exception ignore) {
            ignore.printStackTrace();
        }catch(final Error e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onMainCreated(final MainActivity m) {
        try {
            final Context c=m.getApplicationContext();
            // The count is always 0, so this resets the launcher badge. If the launcher cannot
            // take a badge, the exception is only logged at debug level.
            final int newMsgCount = 0;
            try {
                ShortcutBadger.applyCountOrThrow(c, newMsgCount);
            } catch (ShortcutBadgeException e) {if (Log.isLoggable("ShortcutBadger", Log.DEBUG))
                Log.d("ShortcutBadger", "Unable to execute badge", e);
            }
        }catch(Exception ignored) {}
    }

    @Override
    public final Class<? extends BroadcastReceiver> getReceiverClass() {
        return BootReceiver.class;
    }
    @Override
    public final Class<? extends AppCompatActivity> getActivityClass() {
        return BubbleChatActivity.class;
    }

    /**
     * Returns the input last cached for the buddy, or null if there is none.
     */
    public static CharSequence getCachedText(final String input) {
        return textCache.get(input);
    }
}
