/*
 * Shows another user's profile screen. onCreate gets the profile id from an intent extra or from a
 * profile link. It shows the locally stored contact if there is one and asks the server for the
 * full profile. updateProfile then replaces the contact, refreshes the title, avatar, caches and
 * level badge, and may switch the chat button's mode. The chat button's action depends on
 * chatState, which starts from an intent extra and can be changed by updateProfile or
 * resetChatButton. A broadcast receiver, registered only between onStart and onStop, shows a
 * not-enough-points dialog or an error for incoming error broadcasts.
 */
package com.velbetro.sayhi.profile;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.velbetro.sayhi.SwipeActionBarActivity;
import com.velbetro.sayhi.ChatService;
import com.velbetro.sayhi.IMWrapper;

import common.customview.CustomAlertBuilder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.SimpleTimeZone;

import live.brainbattle.R;
import live.brainbattle.Tracking;
import live.brainbattle.TrackingInstant;

import app.buddy.AppPrefs;
import app.buddy.SwitchListener;
import app.buddy.BuddyStore;
import app.buddy.DeferredAction;

import app.renlarel.ChatListItemBinder;

import app.billing.ChatLauncher;
import app.billing.AppUtil;
import app.billing.ActivityNavigator;

import app.call.AvatarHelper;
import profile.ProfileUpdateHandler;
import profile.ProfileUpdateListener;
import app.dialog.ContactListDialog;
import app.dialog.Dialogs;
import app.chat.Contact;
import app.chat.UserProfile;
import app.chat.BitmapCache;
import app.api.request.OthersProfileRequest;
import theme.ThemeHelper;
import logging.Logger;

public class ProfileOthersNewActivity extends SwipeActionBarActivity implements View.OnClickListener {
    /**
     * Used as the chatState when the intent carries no state extra.
     */
    public static final int defaultValue = 0;
    /**
     * Holds the single action added in the constructor and is used for the registration in
     * onStart.
     */
    private final IntentFilter intentFilter = new IntentFilter();
    private View rootView;
    private ImageView avatarView;

    /**
     * Last profile passed to updateProfile, null until then; it is handed to ContactListDialog
     * from the options menu.
     */
    protected UserProfile lookupResult;
    protected String profileId;
    /**
     * Stays null when a link-opened profile has no local contact, until updateProfile or
     * handleProfileResultWithId sets it.
     */
    protected Contact user;
    protected Toolbar toolbar;
    /**
     * Chooses what the chat button does in onClick and which menu onCreateOptionsMenu inflates.
     */
    protected int chatState = defaultValue;
    protected Button chatButton;
    protected TextView levelView;

    private final BroadcastReceiver messageReceiver = new ProfileDialogHost();

    /**
     * Inner receiver that reaches the outer activity to build dialogs; any exception in handling
     * is logged and printed, not rethrown.
     */
    public final class ProfileDialogHost extends BroadcastReceiver {
        public final ProfileOthersNewActivity activity = ProfileOthersNewActivity.this;

        @Override
        public void onReceive(Context context, Intent i) {
            try {
                if (i.getAction().equals("live.10.emsg")) {
                    int dType = i.getIntExtra("live.10.dt", -1);
                    // A missing type extra reads as -1 and falls through to the generic error
                    // display, like every type other than 120.
                    if (dType == 120) {
                        // Type 120 shows a yes/no dialog and returns early, so showErrorFromIntent
                        // is not also called for it.
                        new CustomAlertBuilder(ProfileOthersNewActivity.this, 1)
                                .setTitle(R.string.title_not_enough_points)
                                .setMessage(R.string.text_not_enough_points)
                                .setPositiveButton(R.string.yes,
                                        new ConfirmFinishListener(this))
                                .setNegativeButton(R.string.no, new CancelFinishListener(this)).show();
                        return;
                    }
                    ChatListItemBinder.showErrorFromIntent(ProfileOthersNewActivity.this, i);
                }
            } catch (Exception e) {
                Log.e("PflOthersAct", "ERROR in onReceive");
                e.printStackTrace();
            }
        }
    }

    public ProfileOthersNewActivity() {
        // The action is added at construction so the filter is complete before onStart registers
        // the receiver.
        intentFilter.addAction("live.10.emsg");
    }

    /**
     * A null or non-UserProfile result throws inside updateProfile and is only printed.
     */
    public static void handleProfileResult(
        ProfileOthersNewActivity act, Object result) {
        try {
            act.updateProfile((UserProfile) result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the contact by number only when none is held yet, so updateProfile compares the new
     * avatar against the stored contact and does not always treat it as changed.
     */
    public static void handleProfileResultWithId(
        ProfileOthersNewActivity act, String hNo, Object result) {
        try {
            if (act.user == null) {
                act.user = IMWrapper.getBuddyByHiNo(act, hNo);
            }
            act.updateProfile((UserProfile) result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the chat layout and sets chatState to 0, so the next chat click takes onClick's
     * default branch and opens a conversation. It also sets result code 1 with the profile id
     * under the same extra key used to open this screen.
     */
    public static void resetChatButton(ProfileOthersNewActivity act) {
        try {
            Button b = (Button) act.findViewById(R.id.bt_start_chat);

            BuddyStore.animateShowView(act, act.findViewById(R.id.layout_chat));

            b.setText(R.string.start_new);
            act.chatState = 0;
            Intent i = new Intent();
            i.putExtra("live.10.dt", act.profileId);
            act.setResult(1, i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls loadAvatar(false), which skips showing a cached bitmap and only starts the remote
     * load.
     */
    public static void reloadAvatar(ProfileOthersNewActivity act) {

        try {
            act.loadAvatar(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadAvatar(boolean full) {
        String url = user.image;
        // An empty or missing image url shows the default drawable and starts no remote load.
        if (url == null || url.length() == 0) {
            avatarView.setImageDrawable(
                    ThemeHelper.getDrawableOrNull(this, R.drawable.avatar_unknown_default_large));
            return;
        }
        // With full set, a bitmap cached under the url is shown at once, else one cached under the
        // user number, while the remote load below still runs.
        if (full) {
            final Bitmap bmFull = TrackingInstant.getBitmap(url);
            if (bmFull != null) {
                avatarView.setImageBitmap(bmFull);
            } else {
                final Bitmap bm = TrackingInstant.getBitmap(this.user.hiNo);
                if (bm != null) {
                    avatarView.setImageBitmap(bm);
                }
            }

        }
        // The url is rewritten before loading: for a digits-only number "abc" becomes "abc_l";
        // otherwise "img_77" becomes "urpo_77", and a url without an underscore is kept as is.
        if (AppUtil.isDigitsOnly(user.hiNo)) {
            url = url + "_l";
        } else {
            int pos = url.indexOf("_");
            if (pos != -1) {
                url = "urpo_" + url.substring(pos + 1);
            }
        }
        Contact.loadAvatar(this, avatarView, url, user.gender,
                new ProfileUpdateHandler(this, 1), false);
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 154 with RESULT_OK opens the conversation and closes this screen; other
        // results are ignored.
        if (requestCode == 154 && resultCode == RESULT_OK) {
            ChatLauncher.openConversation(this, user);
            finish();
        }
    }

    @Override
    public final void onClick(View v) {
        // While the first-run flag is set, any click opens the application's main activity instead
        // and closes this one.
        if (AppPrefs.isFirstRun(this)) {
            startActivity(new Intent(this, ((TrackingInstant) getApplicationContext()).getMainActivityClass()));
            finish();
            return;
        }
        int id = v.getId();
        if (id == R.id.bt_start_chat) {
            // In state 4, a user with no buddy record is added, using the cached icon entry when
            // one exists and null otherwise; a known buddy goes straight to the conversation and
            // this screen closes.
            if (this.chatState == 4) {
                if (!(BuddyStore.hasRecord(this, user.hiNo))) {
                    final String content;
                    HashMap<String, String> cache = ChatService.iconCache;
                    if (cache.containsKey(user.hiNo)) content = cache.get(user.hiNo);
                    else content = null;
                    IMWrapper.getInstance().addBuddy(this, user.hiNo, content, false,
                            false, new AddFriendCallback(this, this));
                } else {
                    ChatLauncher.openConversation(this, user);
                    finish();
                }
                return;
            }
            // State 5 syncs the buddy and leaves the result to ProfileUpdateHandler with mode 0;
            // no conversation is opened.
            if (chatState == 5) {// blocked by me.
                IMWrapper.getInstance().syncBuddy(this, user.hiNo, false,
                        new ProfileUpdateHandler(this, 0));
                return;
            }
            // States 3 and 7 just close this screen. Every other state opens the conversation
            // without finishing, so this profile stays on the back stack.
            if (chatState == 3 || chatState == 7) {
                ActivityNavigator.finishWithTransition(this);
            } else {
                ChatLauncher.openConversation(this, user);
            }
        } else if (id == R.id.bt_play_game) {
            AvatarHelper.openChat(this, user, 2);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ChatService.getInstance(this);
        AppUtil.setTransparentStatusBar(this);
        Tracking.reportLogin(this, ChatService.getInstance(this));
        Intent i = getIntent();
        // chatState must be read before the button setup below, which switches on it.
        chatState = i.getIntExtra("live.10.dt8", defaultValue);
        rootView = ThemeHelper.inflateThemed(this, R.layout.profile_others, true);
        this.chatButton = findViewById(R.id.bt_start_chat);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        levelView = (TextView) findViewById(R.id.tv_level);

        // Without the id extra, the id comes from the intent's link data. For example, a link
        // ending "/12345/" loses its trailing slash and yields "12345". A non-digit tail or
        // another link prefix leaves the id null.
        if (!i.hasExtra("live.10.dt")) {// opened from a profile link
            String s = null;
            try {
                Uri aUri = i.getData();
                if (aUri != null && (aUri.toString().length()) > 0) {
                    String link = aUri.toString();
                    if (link.startsWith("10s://starapp/p") || link
                            .startsWith("https://app.example/p")) {
                        if (link.endsWith("/")) {
                            link = link.substring(0, link.length() - 1);
                        }
                        final String id = link.substring(link.lastIndexOf("/") + 1);
                        if (AppUtil.isDigitsOnly(id)) {
                            s = id;
                        }
                    }
                }
            } catch (Exception e) {
                Logger.logError("PflOthersAct", "ERROR in _handleStatusIntent!!!", e);
            }
            profileId = s;
            // With no id, the user gets a toast and the screen finishes; the return skips the rest
            // of onCreate.
            if (profileId == null || profileId.length() == 0) {
                AppUtil.showLongToast(this, R.string.error_try_later);
                finish();
                return;
            }
            Contact contact = IMWrapper.getInstance().getBuddyByHiNo(this, profileId);
            // With a session, the profile is fetched now; otherwise a deferred task is queued and
            // a login report is sent so the fetch can run later.
            if (TrackingInstant.hasSession()) {
                OthersProfileRequest.fetchProfile(this, profileId,
                        new SwitchListener(this, 2, profileId));
            } else {
                ChatService.addPendingTask(new DeferredAction(this, profileId, 1));
                Tracking.reportLogin(this, ChatService.getInstance(this));
            }
            // For an unknown contact only avatarView is assigned before returning. The title, chat
            // button listener, game button and avatar sizing are all skipped, and user stays null
            // until the fetched profile arrives.
            if (contact == null) {
                this.avatarView = (ImageView) findViewById(R.id.iv_avatar);
                return;
            }
            user = contact;
        } else {
            profileId = i.getStringExtra("live.10.dt");
            user = IMWrapper.getBuddyByHiNo(this, profileId);
            // The server fetch runs only for digits-only ids; other ids show only what the local
            // lookup returned.
            if (AppUtil.isDigitsOnly(profileId)) {
                //fetch profile info from server
                OthersProfileRequest.fetchProfile(this, profileId, new ProfileUpdateListener(this));
            }
        }

        // updateTitle and the code below read user, so they run only after user has been assigned
        // on either path.
        updateTitle();

        this.avatarView = (ImageView) findViewById(R.id.iv_avatar);
        loadAvatar(true);
        Button b = this.chatButton;

        // hide button for banned or special accounts
        if (user.isBanned() || user.isSpecialAccount()) {
            b.setVisibility(View.GONE);
        } else {
            switch (this.chatState) {
                case 4:// add buddy
                    // State 4 relabels the button only when the user is not yet stored as a buddy,
                    // matching the add-or-open choice in onClick.
                    if (!BuddyStore.hasRecord(this, user.hiNo)) {
                        b.setText(R.string.ctx_add_friend);
                    }
                    break;
                case 5:
                    // update button to "unblock "
                    b.setText(R.string.ctx_unblock);
                    break;
                default:
                    break;
            }
            ThemeHelper.applyButtonColor(b);
            b.setOnClickListener(this);
            BuddyStore.animateShowView(this, findViewById(R.id.layout_chat));

        }
        // offer a game to known buddies, except system accounts
        if (BuddyStore.hasRecord(this, this.profileId)) {
            if (!(AppUtil.isSystemSenderId(profileId) || "10003".equals(profileId))) {
                View play = findViewById(R.id.bt_play_game);
                play.setVisibility(View.VISIBLE);
                play.setOnClickListener(this);
            }

        }
        ImageView avatarFrame = findViewById(R.id.iv_avatar);

        // The avatar's height is set to the screen width.
        int width = AppUtil.getScreenWidth(this);
        ViewGroup.LayoutParams params = avatarFrame.getLayoutParams();
        params.height = width;
        avatarFrame.setLayoutParams(params);

    }

    @Override
    protected final Dialog onCreateDialog(int id) {
        // Delegates to the two-argument version with no arguments bundle.
        return onCreateDialog(id, null);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        try {
            // Any exception while choosing the menu is swallowed, and the method then returns
            // without inflating either menu.
            if (chatState == 4 && this.getCallingActivity().getShortClassName()
                .endsWith("AddBuddyActivity")) {
                return super.onCreateOptionsMenu(menu);
            }
            if (user != null && AppUtil.isSystemSenderId(user.hiNo)) {
                return super.onCreateOptionsMenu(menu);
            }
            // State 1 gets the report menu; other states get the standard profile menu.
            if (chatState == 1) {
                getMenuInflater().inflate(R.menu.profile_others_report, menu);
            } else {
                getMenuInflater().inflate(R.menu.profile_others, menu);
            }
        } catch (Exception ignored) {
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Same first-run redirect as onClick.
        if (AppPrefs.isFirstRun(this)) {
            startActivity(new Intent(this, ((TrackingInstant) getApplicationContext()).getMainActivityClass()));
            finish();
            return true;
        }
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            ActivityNavigator.finishWithTransition(this);
            return true;
        } else if (itemId == R.id.action_more) {
            if (user != null) {
                // The more action refuses to open the contact dialog for the user's own number and
                // only shows a toast.
                if ((IMWrapper.getInstance().getMyHiNo()).equals(user.hiNo)) {
                    AppUtil.showLongToast(this, getString(R.string.this_is_yourself));
                } else {
                    new ContactListDialog(this, user, lookupResult).show();
                }
            }
            return true;
        } else if (itemId == R.id.action_report) {
            // The report target is set here as well as in onCreateDialog, because showDialog
            // builds the dialog only once and later shows reuse it.
            Dialogs.setReportTarget(user.hiNo);
            showDialog(1204);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected final void onStart() {
        super.onStart();
        // Registered as not exported, and paired with the unregister in onStop, so broadcasts are
        // handled only while the screen is started.
        ContextCompat.registerReceiver(this, messageReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected final void onStop() {
        super.onStop();
        unregisterReceiver(messageReceiver);
    }

    /**
     * A null user, one not known before the result, counts as a changed avatar. The avatar
     * comparison must read the old user before it is replaced.
     */
    protected final void updateProfile(UserProfile profile) {
        // Stored first, so the menu dialog sees the newest profile even if a later step throws.
        this.lookupResult = profile;

        Contact userAfter = profile.getInfo();
        // The old image is read before user is replaced; a null previous user counts as changed.
        boolean avatarChanged = this.user == null || !this.user.image.equals(userAfter.image);
        this.user = userAfter;
        if (avatarChanged) {
            // The bitmap cached under the user number is dropped so the reload does not show the
            // old picture.
            BitmapCache.instance.remove(this.user.hiNo);
            loadAvatar(false);
        }
        updateTitle();
        // save updated buddy
        ChatService.userCache.put(user.hiNo, user);
        BuddyStore.refreshBuddy(getContentResolver(), user);
        // Always called, so after an avatar change the remote load is started twice: once above
        // without cache and once here with it.
        loadAvatar(true);
        // RESULT_OK with an empty intent tells the caller the profile was refreshed.
        setResult(RESULT_OK, new Intent());

        View bView = findViewById(R.id.bt_level);
        // fade in the level badge
        Animation a = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        bView.startAnimation(a);
        bView.setVisibility(View.VISIBLE);
        // Levels are shown one higher than stored: a level of 0 displays as "Lv 1".
        levelView.setText("Lv " + (String.valueOf(profile.level + 1)));

        Animation aA = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        levelView.startAnimation(aA);
        // formatter for the user's local time
        SimpleDateFormat aFormat = new SimpleDateFormat("HH:mm a");
        aFormat.setTimeZone(new SimpleTimeZone(lookupResult.timezone * 1800000, "UTC"));
        Date aDate = new Date();
        // An active profile switches the screen to state 5 and the unblock label, so the next chat
        // click syncs the buddy instead of opening a chat.
        if (profile.isActive() && chatState != 5) {
            chatState = 5;
            chatButton.setText(R.string.ctx_unblock);
        }
    }

    public final void updateTitle() {
        // The action bar title is cleared so only the toolbar's own title view shows the name.
        getSupportActionBar().setTitle("");
        TextView tv = toolbar.findViewById(R.id.tv_title);
        // Banned accounts show a fixed banned label instead of their display name; the country
        // flag is applied in both cases.
        if (user.isBanned()) {
            tv.setText(R.string.account_banned);
        } else {
            tv.setText(user.getDisplayName(this));
        }
        TrackingInstant.applyCountryFlag(this, tv, user.getCountry(), true, false);
    }

    @Override
    protected final Dialog onCreateDialog(int id, Bundle args) {
        switch (id) {
            // Only id 1204, the report dialog, is built here; any other id returns null.
            case 1204:
                Dialogs.setReportTarget(user.hiNo);
                return Dialogs.createReportAbuseDialog(this);
            default:
                return null;
        }
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
