/*
 * Runs the in-call UI for one-to-one video chats and battles: it wires the call buttons, shows the
 * peer's and the user's own profile, runs a text chat list, and exchanges JSON events with the
 * peer over a WebSocketRTCClient. setSignaling must be called before events can be sent; until
 * then sendPacket drops them and button actions that need the client return early or fail inside
 * their try block. Incoming events enter through handleEvent, which updates shared state such as
 * currentPeer and lastActivity and moves view work to the activity's UI thread. The isGroup flag
 * and the activity's type decide which controls exist, and reports pass through ReportUploadState,
 * which waits for two file paths and an action before it submits.
 */
package live.aha.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.velbetro.sayhi.ChatService;
import com.velbetro.sayhi.IMWrapper;
import com.velbetro.sayhi.ITaskCallback;
import com.velbetro.sayhi.viewhelper.SmileyPanel;

import common.customview.CustomAlertBuilderNew;
import common.customview.CustomAlertBuilderRecyclerView;
import common.customview.RoundDrawable;

import app.api.request.ReportRequest;
import app.api.request.ZanUserRequest;
import app.battle.BattleQuestionController;
import app.billing.ActivityNavigator;
import app.billing.AppUtil;
import app.billing.BillingManager;
import app.buddy.AppPrefs;
import app.buddy.AvatarCache;
import app.buddy.BuddyStore;
import app.call.AvatarHelper;
import app.call.AvatarLoader;
import app.call.DelayedRunnable;
import app.call.DialogClickListener;
import app.call.EditorActionRelay;
import app.call.FilterPanel;
import app.call.LayoutChangeRelay;
import app.call.ui.CallController;
import app.call.ui.CallScreen;
import app.call.ui.CallbackTask;
import app.call.ui.ChatPanelBase;
import app.call.ui.ListCallback;
import app.chat.AnswerInfo;
import app.chat.Contact;
import app.chat.EffectItem;
import app.chat.Event;
import app.chat.QuizQuestion;
import app.dialog.Dialogs;
import app.recycler.GiftAdapter;

import live.brainbattle.R;
import live.brainbattle.SoloGameActivityApp;
import live.brainbattle.TrackingInstant;


import org.appspot.apprtc.AppRTCAudioManager;
import org.appspot.apprtc.WebSocketRTCClient;
import org.json.JSONObject;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Call panel for video chats and battles, signaling over a {@link WebSocketRTCClient}.
 */
public final class BattleCallPanel extends ChatPanelBase {

    /**
     * True once this user has given the peer a zan, either from setZanCount or after the first
     * bt_zan click; while it is true, later clicks still send the event but no longer raise the
     * local count or send ZanUserRequest.
     */
    private boolean zanGiven = false;

    /**
     * Created once per panel and handed to every ReportUploadState, which casts it back to
     * AbuseReportListener to reach this panel's activity.
     */
    private final ReportUploadState.ReportUploadListener reportListener = new AbuseReportListener(this);
    /**
     * Non-null while a report is in progress; submitReport returns at once while it is set, and
     * clearReportUploadState sets it back to null so a new report can start.
     */
    private ReportUploadState reportUploadState = null;

    /**
     * May be null when the layout has no bt_add_buddy view; most uses check for null before
     * touching it.
     */
    private View addBuddyButton;
    /**
     * Made visible and clickable only outside group mode; its image shows whether the current
     * audio device is the speakerphone, see updateSoundDevice.
     */
    private final ImageView soundDeviceButton;

    /**
     * Billing host handed to GiftAdapter for the gift dialog and to the buy-points dialog.
     */
    private final BillingManager pointsHost;

    /** Signaling channel to the peer. */
    private WebSocketRTCClient signaling;

    /**
     * Created lazily on the first bt_filter click; later clicks and refreshView toggle it, and
     * isKeyboardOpen reports its visibility, returning false while it is null.
     */
    private FilterPanel filterPopup;
    /** Smiley input panel of the chat box. */
    public SmileyPanel inputHelper;

    /**
     * Looks up the call controls in the activity's layout and registers this panel as their click
     * listener. Views used without a null check, such as bt_mic, bt_sound_device, bt_report,
     * bt_camera and bt_filter or layout_bottom for the chosen mode, must exist in the layout, or
     * the constructor throws a NullPointerException.
     */
    public BattleCallPanel(Activity activity, int layoutMode,
                           boolean isGroup, Uri avatarUri, Contact opponent,
                           BillingManager pointsHost) {
        super(activity, layoutMode, isGroup, avatarUri);

        // The gift, chat and zan buttons are optional in the layout, so each one is null-checked
        // before it is wired.
        View gift = activity.findViewById(R.id.bt_gift);
        if (gift != null) {
            gift.setOnClickListener(this);
        }
        // Only stored here; its click listener is attached further down, and only when the peer is
        // unknown or not yet a buddy.
        addBuddyButton = activity.findViewById(R.id.bt_add_buddy);

        View chatBtn = activity.findViewById(R.id.bt_chat);
        if (chatBtn != null) chatBtn.setOnClickListener(this);

        View zanBtn = activity.findViewById(R.id.bt_zan);
        if (zanBtn != null) zanBtn.setOnClickListener(this);

        // in-call controls
        ((ImageView) activity.findViewById(R.id.bt_mic)).setOnClickListener(this);
        soundDeviceButton = activity.findViewById(R.id.bt_sound_device);
        // May be null; group mode makes it visible, and the other mode makes it invisible, so it
        // keeps its layout space.
        final View localVideoView = activity.findViewById(R.id.local_video_layout);
        if (isGroup) {
            // The report button is active only in a MatchFlipActivity that is not a
            // SoloGameActivityApp; setEnabled applies the same rule later.
            if (!(activity instanceof MatchFlipActivity) || activity instanceof SoloGameActivityApp) {
                activity.findViewById(R.id.bt_report).setVisibility(View.GONE);
            } else {
                activity.findViewById(R.id.bt_report).setOnClickListener(this);
            }

            activity.findViewById(R.id.bt_filter).setOnClickListener(this);
            if (localVideoView != null) localVideoView.setVisibility(View.VISIBLE);
            // With fewer than two cameras there is nothing to switch between, so the camera-switch
            // button is removed instead of wired.
            if (Camera.getNumberOfCameras() < 2) {
                activity.findViewById(R.id.bt_camera).setVisibility(View.GONE);
            } else {
                activity.findViewById(R.id.bt_camera).setOnClickListener(this);
            }
            activity.findViewById(R.id.bt_exit).setOnClickListener(this);
            soundDeviceButton.setVisibility(View.GONE);
        } else {
            // Outside group mode, bt_exit gets this panel as its click listener only in a
            // MatchFlipActivity.
            if (activity instanceof MatchFlipActivity) {
                activity.findViewById(R.id.bt_exit).setOnClickListener(this);
            }
            activity.findViewById(R.id.bt_report).setVisibility(View.GONE);
            activity.findViewById(R.id.bt_filter).setVisibility(View.GONE);

            if (localVideoView != null) {
                localVideoView.setVisibility(View.INVISIBLE);
            }
            activity.findViewById(R.id.bt_camera).setVisibility(View.GONE);
            // The bottom layout starts visible in this mode; resetPlayers and a bt_chat click both
            // hide it again.
            activity.findViewById(R.id.layout_bottom).setVisibility(View.VISIBLE);

            soundDeviceButton.setVisibility(View.VISIBLE);
            soundDeviceButton.setOnClickListener(this);
        }

        // For a known opponent, an existing buddy record leads to updateAddBuddyVisibility instead
        // of wiring the button, while a peer who is not a buddy gets a clickable button. With no
        // opponent, the button is always wired.
        if (opponent != null) {
            currentPeer = opponent;
            if (BuddyStore.hasRecord(activity, opponent.hiNo)) {
                updateAddBuddyVisibility();
            } else {
                if (addBuddyButton != null) addBuddyButton.setOnClickListener(this);
            }
        } else {
            if (addBuddyButton != null) addBuddyButton.setOnClickListener(this);
        }

        this.pointsHost = pointsHost;
    }

    /**
     * Parses the gift JSON into effect items and calls the call controller's setRemoteVideo with
     * true once per item, in list order; e.g. two parsed items give two calls. An empty list still
     * makes one call with a null item, and a null JSON object makes none. The activity must be a
     * CallScreen, or the cast throws.
     */
    private void addGiftItems(JSONObject giftJson) throws Exception {
        if (giftJson == null) return;
        ArrayList<EffectItem> itemList = EffectItem.parseList(activity, giftJson);
        CallController callController =
                ((CallScreen) activity).getCallController();
        if (itemList.size() == 0) {
            callController.setRemoteVideo(true, null);
        } else for (int i = 0, size = itemList.size(); i < size; i++) {
            final EffectItem effectItem = itemList.get(i);
            callController.setRemoteVideo(true, effectItem);
        }
    }

    /**
     * Shows an incoming add-contact request naming the current peer, or an empty name when there
     * is none. The dialog is shown first and stored in the inherited dialog field, because
     * AcceptRequestListener and DialogClickListener both take that dialog so they can dismiss it,
     * together with the request's ts, d and h values.
     */
    private void showAddRequestDialog(final long ts, final String d, final String h,
                                      final Activity activity) {
        final CustomAlertBuilderNew cc = new CustomAlertBuilderNew(this.activity, 1)
                .setTopIcon(R.drawable.img_add_request_big)
                .setBanner(R.drawable.alert_dialog_banner_bkg, R.drawable.alert_dialog_banner_img);
        final Contact peer = currentPeer;
        final String peerName = peer == null ? "" : peer.getName();
        dialog = cc.setTitle(R.string.add_contact_title)
                .setMessage(this.activity.getString(R.string.add_contact_request_ask, peerName))
                .show();
        cc.setOnActionListener(R.string.accept, new AcceptRequestListener(this, ts, d, h, dialog, activity));
        cc.setOnActionCancelListener(R.string.decline, new DialogClickListener(this, ts, d, h, dialog));
    }

    /**
     * Fills the left slot with the given contact and the right slot with the user's own profile,
     * then has the call controller show the battle header. Any exception is printed and the
     * remaining steps are skipped, including the header.
     */
    private void updateLeftPlayer(final Contact contact) {
        try {
            ImageView leftAvatarIv =
                    activity.findViewById(R.id.iv_avatar_battle_left);
            final TextView tvNameLeft =
                    activity.findViewById(R.id.tv_name_battle_left);

            contact.loadAvatar(activity, leftAvatarIv);
            tvNameLeft.setText(contact.getName());
            final String cName = contact.getCountry();

            // The level label and the flag are set only when the contact has a non-empty country;
            // a negative level leaves the label text unchanged, and a stored level of 0 is shown
            // as "Lv 1".
            if (cName != null && cName.length() > 0) {
                TextView countryViewLeft =
                        activity.findViewById(R.id.tv_country_battle_left);
                if (contact.level >= 0) {
                    countryViewLeft.setText("Lv " + (contact.level + 1));
                }
                TrackingInstant.applyCountryFlag(activity, countryViewLeft, cName, true, false);
            }
            // The right slot is filled from the user's own data, not from the contact: the avatar
            // comes from AvatarLoader, and the name and level come from ChatService and
            // BuddyStore.
            ImageView rightAvatarIv = activity.findViewById(R.id.iv_avatar_battle_right);

            new AvatarLoader().loadAvatar(activity, rightAvatarIv, true);

            // Outside group mode, both avatar containers become invisible but keep their space,
            // while the names and countries below are still filled in.
            if (!isGroup) {
                ((View) leftAvatarIv.getParent()).setVisibility(View.INVISIBLE);
                ((View) rightAvatarIv.getParent()).setVisibility(View.INVISIBLE);
            }
            TextView rightName =
                    activity.findViewById(R.id.tv_name_battle_right);
            rightName.setText(ChatService.displayName);
            // The right-side country comes from BuddyStore.hint; when it is null or empty, neither
            // the level label nor the flag is set on the right.
            final String cNameMy = BuddyStore.hint;
            if (cNameMy != null && cNameMy.length() > 0) {
                TextView rightCountry =
                        activity.findViewById(R.id.tv_country_battle_right);
                rightCountry.setText("Lv " + BuddyStore.getLatestSubIndexLabel());
                TrackingInstant.applyCountryFlag(activity, rightCountry, cNameMy, true, false);
            }

            ((CallScreen) activity).getCallController().showBattleHeader();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the data of a report and submits it once both file paths and the action are known.
     */
    final static class ReportUploadState {
        /**
         * Listener that receives the report once it is ready.
         */
        public interface ReportUploadListener {
        }

        /**
         * Both paths must be non-empty before anything is submitted; the setters may deliver them
         * in either order.
         */
        private String screenshotPath = null;
        private String videoPath = null;
        /**
         * -1 means that no action has been chosen yet; 0 uploads the report and 1 deletes the
         * captured files. prepareReport sets it to 0.
         */
        private int actionCode = -1;
        private final ReportUploadListener listener;
        /**
         * Passed unchanged to ReportRequest.send; prepareReport sets it to 0.
         */
        private int reportKind;
        private String reportTarget;
        private String reportDetail;

        public ReportUploadState(ReportUploadListener listener) {
            this.listener = listener;
        }

        /**
         * Runs after every setter, so the report goes out on whichever call completes the set:
         * both paths non-empty and an action other than -1. For example, prepareReport, then
         * setScreenshotPath, then setVideoPath submits on the third call. Action 0 sends both
         * files with ReportRequest, notifies the call controller, runs a ChatManager task on the
         * UI thread and shows a toast; action 1 deletes both files and runs a ClickController
         * task. The listener must be an AbuseReportListener for the casts to hold.
         */
        private void submitIfReady() {
            if (TextUtils.isEmpty(screenshotPath) || TextUtils.isEmpty(videoPath)) {
                return;
            }
            if (actionCode != -1) {
                if (listener != null) {
                    if (actionCode == 0) {
                        final AbuseReportListener reportListener = (AbuseReportListener) listener;
                        final Activity activity = reportListener.owner.activity;
                        ReportRequest.send(activity, reportKind, reportTarget, reportDetail,
                                new File(screenshotPath), new File(videoPath),
                                new DeviceInfo(reportListener));
                        ((CallScreen) activity).getCallController().postUiAction();
                        activity.runOnUiThread(new ChatManager(reportListener));
                        AppUtil.showLongToast(activity, R.string.abuse_submitted);
                    } else if (actionCode == 1) {
                        final AbuseReportListener reportListener = (AbuseReportListener) listener;
                        new File(screenshotPath).delete();
                        new File(videoPath).delete();
                        reportListener.owner.activity.runOnUiThread(new ClickController(reportListener));
                    }
                }
            }
        }

        public void setVideoPath(String videoPath) {
            this.videoPath = videoPath;
            submitIfReady();
        }

        public void setScreenshotPath(String screenshotPath) {
            this.screenshotPath = screenshotPath;
            submitIfReady();
        }

        /**
         * Marks the report for upload as action 0 and kind 0, with its target and detail text,
         * then tries to submit; if a path is still missing, the later setter call submits it
         * instead.
         */
        public void prepareReport(String reportTarget, String reportDetail) {
            this.actionCode = 0;
            this.reportKind = 0;
            this.reportTarget = reportTarget;
            this.reportDetail = reportDetail;
            submitIfReady();
        }
    }

    /**
     * Starts at most one report at a time: it returns while a ReportUploadState already exists, or
     * when the peer, its hiNo or peerId is missing. It creates the state, registers a
     * GiftBoardCallback as the activity's call listener and prepares the report with the peer's
     * image link as the detail; the upload itself waits until both file paths are set on the
     * state.
     */
    private void submitReport() {
        if (reportUploadState != null) return;
        final Contact peer = currentPeer;
        if (peer == null || peer.hiNo == null || TextUtils.isEmpty(peerId)) return;
        reportUploadState = new ReportUploadState(reportListener);
        ((CallScreen) activity).setCallListener(new GiftBoardCallback(this));
        final String hiNo = peer.hiNo;
        final String avatarLink = peer.image;

        if (hiNo == null || TextUtils.isEmpty(peerId)) {
            return;
        }
        final ReportUploadState ru = reportUploadState;
        if (ru != null) {
            // The target joins the peer's hiNo and peerId with a colon; e.g. hiNo "123" and peerId
            // "abc" give "123:abc".
            final String targetHiNo = new StringBuilder(hiNo).append(":").append(peerId).toString();
            ru.prepareReport(targetHiNo, avatarLink);
        }
    }

    /**
     * Editor action on the chat input: sends the typed text for action ids 2, 4, 5 and 6.
     */
    public static void onEditorAction(BattleCallPanel panel, int actionId) {
        // Any other action id is ignored, and empty text sends nothing, so the key has no effect
        // on an empty field.
        if (actionId != 6 && actionId != 4
                && actionId != 2 && actionId != 5) {
            return;
        }
        final String message = panel.inputField.getText().toString();
        if (message.length() > 0) {
            panel.sendText(message);
        }
    }

    /** Hides the add-buddy button. */
    public static void hideAddBuddy(BattleCallPanel panel) {
        // A null button throws inside the try, and the exception is only printed.
        try {
            panel.addBuddyButton.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Scrolls the chat list to the last item. */
    public static void scrollChatToEnd(BattleCallPanel panel) {
        try {
            // The target is the item count minus one, e.g. position 4 for five messages; a null
            // adapter throws and is printed.
            panel.recyclerView.smoothScrollToPosition(
                    panel.recyclerView.getAdapter().getItemCount() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Posts a task to the chat list with a 100 ms delay. */
    public static void scrollChatDelayed(BattleCallPanel panel) {
        try {
            // The task is posted to the RecyclerView itself, so it runs on the UI thread after 100
            // ms; before isConnected has set recyclerView, the null reference throws and is
            // printed.
            panel.recyclerView.postDelayed(new DelayedRunnable(panel, 1), 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Shows the given {@link Contact} in the player views. */
    public static void updateRightPlayer(BattleCallPanel panel, Contact contact) {
        // In a MatchFlipActivityApp the contact goes to the battle header's left slot and becomes
        // the call controller's peer; every other activity fills the single-peer avatar, tv_name
        // and tv_country views.
        if (panel.activity instanceof MatchFlipActivityApp) {
            panel.updateLeftPlayer(contact);
            ((CallScreen) panel.activity).getCallController().setPeer(contact);
        } else try {
            ImageView avatarIv =
                    panel.activity.findViewById(R.id.avatar);
            final TextView tvName =
                    panel.activity.findViewById(R.id.tv_name);
            avatarIv.setVisibility(View.VISIBLE);
            tvName.setVisibility(View.VISIBLE);
            contact.loadAvatar(panel.activity, avatarIv);
            tvName.setText(contact.getName());
            final String cName = contact.getCountry();
            if (cName != null && cName.length() > 0) {
                TextView countryView =
                        panel.activity.findViewById(R.id.tv_country);
                TrackingInstant.applyCountryFlag(panel.activity, countryView, cName, true, true);
            }
            AvatarHelper.setDiamondDrawable(panel.activity, contact.isVip(),
                    contact.getRank(), tvName);
            // The zan count is shown only when AppUtil.isDigitsOnly accepts the contact's hiNo,
            // and the number shown is lastActivity.
            if (AppUtil.isDigitsOnly(contact.hiNo)) {
                final TextView tvZan =
                        panel.activity.findViewById(R.id.tv_zan);
                tvZan.setText(String.valueOf(panel.lastActivity));
                tvZan.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /** Sends an "addDecline" event back to the caller. */
    public static void sendAddDecline(BattleCallPanel panel, long ts, String d, String h,
                                      AlertDialog dialog) {
        // Builds the same four fields as the accept path, with "addDecline" as the event name; if
        // building or sending throws, the dialog stays open.
        try {
            JSONObject je = new JSONObject();
            je.put("e", "addDecline");
            je.put("ts", ts);
            je.put("d", d);
            je.put("h", h);
            panel.signaling.sendEvent(Event.fromJson(je));
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing without an add-buddy button; otherwise it posts DelayedRunnable with code 0 to
     * the UI thread, so it can be called from threads other than the UI thread.
     */
    public void updateAddBuddyVisibility() {
        if (addBuddyButton == null) return;
        activity.runOnUiThread(new DelayedRunnable(this, 0));
    }

    /** Resets all player views and controls to their default (idle) state. */
    public void resetPlayers() {
        // A MatchFlipActivityApp clears only the left battle slot; other activities clear the
        // single-peer views and hide the zan count. Only views are reset: currentPeer,
        // lastActivity and zanGiven keep their values.
        if (activity instanceof MatchFlipActivityApp) {
            ImageView leftIv =
                    activity.findViewById(R.id.iv_avatar_battle_left);
            leftIv.setImageDrawable(null);
            TextView nameTv =
                    activity.findViewById(R.id.tv_name_battle_left);
            nameTv.setText("");
            AvatarHelper.setDiamondDrawable(activity, false, 0, nameTv);
            final TextView countryTv =
                    activity.findViewById(R.id.tv_country_battle_left);
            countryTv.setText("");
            countryTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            ImageView avatarIv =
                    activity.findViewById(R.id.avatar);
            avatarIv.setImageDrawable(null);
            final TextView nameTv =
                    activity.findViewById(R.id.tv_name);
            nameTv.setText("");
            final TextView countryTv =
                    activity.findViewById(R.id.tv_country);
            countryTv.setText("");
            countryTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            final TextView zanTv =
                    activity.findViewById(R.id.tv_zan);
            zanTv.setText("");
            zanTv.setVisibility(View.INVISIBLE);
        }

        updateAddBuddyVisibility();

        final View btZan = activity.findViewById(R.id.bt_zan);
        if (btZan != null) btZan.setVisibility(View.GONE);
        final View layBottom = activity.findViewById(R.id.layout_bottom);
        if (layBottom != null) layBottom.setVisibility(View.GONE);

        ((ImageView) activity.findViewById(R.id.bt_mic)).setImageResource(R.drawable.img_toggle_mic_on);
        ((ImageView) activity.findViewById(R.id.bt_sound_device)).setImageResource(R.drawable.img_toggle_mute_off_solo);

        // The gift button becomes invisible but keeps its layout space.
        final View btGift = activity.findViewById(R.id.bt_gift);
        if (btGift != null) {
            btGift.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Dispatches a signaling event received from the remote peer.
     *
     * @param type     the event type string ({@code "aha"}, {@code "m"}, etc.)
     * @param jsonData the full event payload
     */
    public void handleEvent(final String type, final JSONObject jsonData) {
        // Any failure, such as a missing required key or a failed cast, is printed and ends the
        // handling of this event only.
        try {
            jsonData.toString(); // result unused
            // "m" carries URL-encoded chat text in "d", which is decoded as UTF-8 and shown
            // through UiUpdateTask with code 2; e.g. "hi%20there" becomes "hi there".
            if (type.equals("m")) {
                final String s = URLDecoder.decode(jsonData.getString("d"), "UTF-8");
                activity.runOnUiThread(new UiUpdateTask(this, 2, s));

            } else if (type.equals("zan")) {
                // A received zan raises sendCount and plays the zan effect, both on the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            sendCount++;
                            ActivityNavigator.playZanEffect(activity);
                        } catch (Exception ignore) {
                            ignore.printStackTrace();
                        }
                    }
                });
            } else if (type.equals("po") || type.equals("pf")) {
                // ignored
            } else if (type.equals("aha")) {
                // "aha" events carry a sub-kind in "k": "matched" binds the peer and applies any
                // gifts, and "effect" only applies the gift list. "effect" requires "gt" and
                // throws without it, while "matched" skips a missing "gt"; other kinds do nothing.
                final String kind = jsonData.getString("k");
                if (kind.equals("matched")) {
                    // A match whose "d" differs from this call's peer id is ignored.
                    if (!jsonData.getString("d").equals(getPeerId())) {
                        return;
                    }
                    final String peerHiNo = jsonData.getString("h");
                    // Only when layoutMode is not 0 does a non-negative "zc" replace lastActivity;
                    // a missing key gives -1 and leaves the count unchanged.
                    if (layoutMode != 0) {
                        int volleyCode = jsonData.optInt("zc", -1);
                        if (volleyCode >= 0) {
                            lastActivity = volleyCode;
                        }
                    }

                    // A peer who is not yet a buddy is first loaded as a placeholder Contact
                    // holding only its hiNo, then replaced and bound once fetchBuddyListByNos
                    // returns it. A failed fetch keeps the placeholder, and bindPeer is never
                    // called for it.
                    Contact buddy = IMWrapper.getBuddyByHiNo(
                            activity, peerHiNo);
                    if (buddy == null) {
                        loadPeer(new Contact(0, peerHiNo, ""));
                        final ArrayList<String> l = new ArrayList<>();
                        l.add(peerHiNo);
                        IMWrapper.fetchBuddyListByNos(activity, l,
                                new ListCallback() {
                                    @Override
                                    public void onListLoaded(int resultCode,
                                                             ArrayList list) {
                                        if (resultCode == 0) {
                                            Contact contact = (Contact) list.get(0);
                                            loadPeer(contact);
                                            bindPeer(contact);
                                        }
                                    }
                                }, true);
                    } else {
                        loadPeer(buddy);
                        bindPeer(buddy);
                    }
                    final int matchType = jsonData.optInt("type", -1);

                    final int vn = jsonData.optInt("vn", 0);
                    addGiftItems(jsonData.optJSONObject("gt"));
                } else if (kind.equals("effect")) {
                    addGiftItems(jsonData.getJSONObject("gt"));
                }
            } else if (type.equals("add")) {
                // "add" is an incoming buddy request; only a request whose "d" matches this call's
                // peer id opens the dialog, which is shown on the UI thread with the sender's "h"
                // and "ts".
                final String hiNo = jsonData.getString("d");
                if (!hiNo.equals(getPeerId())) return;
                final String h = jsonData.getString("h");
                final long ts = jsonData.getLong("ts");
                final Activity act = activity;
                activity.runOnUiThread(() -> showAddRequestDialog(ts, hiNo, h, act));
            } else if (type.equals("addAccept")) {
                // "addAccept" means the peer accepted this user's request: the peer is added as a
                // buddy, and the accepted toast is shown at once, before the add finishes. A
                // non-zero add result shows a second, error toast, and a null currentPeer throws
                // and is printed.
                IMWrapper.getInstance().addBuddyFromActivity(
                        activity, currentPeer.hiNo, getPeerId(), (code, obj) -> {
                            if (code != 0) AppUtil.showLongToast(activity, "ERROR:" + code);
                        }
                );
                AppUtil.showLongToast(activity, R.string.add_contact_request_accepted);
            } else if (type.equals("addDecline")) {
                AppUtil.showLongToast(activity, R.string.add_contact_request_declined);
            } else if (type.equals("q")) {
                // "q" and "answer" parse the question or this user's result and hand it to the
                // CallScreen activity.
                final QuizQuestion quizQuestion = QuizQuestion.fromJson(jsonData);
                ((CallScreen) activity).setStatusListener(quizQuestion);
            } else if (type.equals("answer")) {
                final AnswerInfo ansInfo = BattleQuestionController.parseResult(
                        ChatService.myHiNo, jsonData);
                ((CallScreen) activity).setEventListener(ansInfo);
            } else if (type.equals("start")) {
                ((CallScreen) activity).showControls();
                // After showing the controls, a "start" event looks for this user's hiNo among the
                // keys of "hp" and updates BuddyStore with that value and the event's "ts"; the
                // loop stops at the first match, and a missing "hp" skips it.
                if (jsonData.has("hp")) {
                    final JSONObject hp = jsonData.getJSONObject("hp");
                    final Iterator<String> iter = hp.keys();
                    while (iter.hasNext()) {
                        final String key = iter.next();
                        if (key.equals(ChatService.myHiNo)) {
                            BuddyStore.updateLatestTime(hp.getLong(key),
                                    jsonData.getLong("ts"));
                            break;
                        }
                    }
                }
            } else {
                // Any unrecognised type is shown to the user as a toast naming that type.
                AppUtil.showLongToast(activity, "Unknown event type:" + type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the peer id that submitReport checks and the client that sendPacket, the buttons and
     * the dialog listeners send through; nothing can be sent before this call.
     */
    public void setSignaling(WebSocketRTCClient client, String peerId) {
        this.peerId = peerId;
        this.signaling = client;
    }

    /** Inflates the chat list view and wires up RecyclerView, text input, and toolbar buttons. */
    @Override
    protected boolean isConnected() {
        // Sets up the list only once: a non-null listPlaceholder means setup has already run, and
        // the method returns false; the first run returns true.
        if (this.listPlaceholder != null) return false;
        View viewlistStub = activity.findViewById(R.id.stub_video_msg_list);
        // Layouts without the ViewStub use the chat_total_view that is already present; otherwise
        // the stub is inflated, which can happen only once per stub.
        if (viewlistStub == null) {
            listPlaceholder = activity.findViewById(R.id.chat_total_view);
        } else {
            listPlaceholder = ((ViewStub) viewlistStub).inflate();
        }
        this.recyclerView =
                listPlaceholder.findViewById(R.id.list_chat);
        final LinearLayoutManager llm = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(llm);
        messageAdapter = new ChatPanelBase.ChatAdapter(activity);
        recyclerView.setAdapter(messageAdapter);
        recyclerView.addOnLayoutChangeListener(new LayoutChangeRelay(this));
        listPlaceholder.findViewById(R.id.bt_send).setOnClickListener(this);
        listPlaceholder.findViewById(android.R.id.custom).setOnClickListener(this);
        giftPanel = listPlaceholder.findViewById(R.id.tmp3);
        inputField =
                listPlaceholder.findViewById(R.id.et);
        inputField.setOnEditorActionListener(new EditorActionRelay(this));
        // SmileyPanel needs a FragmentActivity, so this cast throws for any other activity type.
        inputHelper = new SmileyPanel(
                (FragmentActivity) activity,
                inputField,
                listPlaceholder.findViewById(R.id.tmp5), false);
        return true;
    }

    /**
     * Sets the zan count and whether this user already gave a zan; it does not redraw tv_zan,
     * which takes lastActivity the next time the peer is bound.
     */
    public void setZanCount(long count, final boolean voted) {
        this.lastActivity = count;
        this.zanGiven = voted;
    }

    /** Binds the opponent contact to the appropriate UI participant view. */
    @Override
    public void bindPeer(final Contact peer) {
        // Skipped only for a non-group SoloCallingActivity; otherwise the views are updated on the
        // UI thread, so bindPeer may be called from the buddy-fetch callback.
        if (isGroup || !(activity instanceof SoloCallingActivity)) {
            final Activity act = activity;
            act.runOnUiThread(
                    () -> updateRightPlayer(this, peer));
        }
    }

    /**
     * Picks the mute-off image when the device is the speakerphone, and the mute-on image for
     * every other device.
     */
    public void updateSoundDevice(AppRTCAudioManager.AudioDevice audioDevice) {
        soundDeviceButton.setImageResource(audioDevice.equals(AppRTCAudioManager.AudioDevice.SPEAKER_PHONE)
                ? R.drawable.img_toggle_mute_off_solo
                : R.drawable.img_toggle_mute_on_solo);
    }

    /** Returns {@code true} if the chat list view is currently visible. */
    @Override
    public boolean isListVisible() {
        return listPlaceholder == null ? false : listPlaceholder.getVisibility() == View.VISIBLE;
    }

    /** Returns {@code true} if the filter panel is currently visible. */
    @Override
    public boolean isKeyboardOpen() {
        return (null == filterPopup) ? false : filterPopup.isVisible();
    }

    @Override
    public void sendPacket(Event event) {
        // Events sent before setSignaling are dropped without notice.
        if (signaling != null) signaling.sendEvent(event);
    }

    /** Binds {@code contact} as the active conversation peer and configures the Add Buddy button. */
    @Override
    public void loadPeer(Contact contact) {
        currentPeer = contact;
        // A null contact clears the peer and posts the add-buddy update. A known buddy posts that
        // update too, while a contact without a buddy record gets a clickable add button.
        if (contact != null) {
            currentPeer = contact;
            if (BuddyStore.hasRecord(activity, contact.hiNo)) {
                updateAddBuddyVisibility();
            } else {
                if (addBuddyButton != null) addBuddyButton.setOnClickListener(this);
            }
        } else {
            updateAddBuddyVisibility();
        }
    }

    /** Shows the report button only when enabled in group mode outside {@link SoloGameActivityApp}. */
    @Override
    public void setEnabled(boolean isTyping) {
        // All three conditions must hold to show the button; if any one is false, the button is
        // hidden.
        final ImageView btReport =
                activity.findViewById(R.id.bt_report);
        if (isTyping && isGroup && !(activity instanceof SoloGameActivityApp)) {
            btReport.setVisibility(View.VISIBLE);
        } else {
            btReport.setVisibility(View.GONE);
        }
    }

    /**
     * Dispatches click events for all interactive buttons in the call UI.
     */
    @Override
    public void onClick(View view) {
        try {
            final int vId = view.getId();
            if (vId == R.id.bt_add_buddy) {
                // Adding a buddy needs a current peer and a signaling client, and is refused with
                // a toast when a buddy record already exists.
                if (currentPeer == null) {
                    AppUtil.showLongToast(activity,
                            R.string.error_no_user_found);
                    return;
                }
                if (signaling == null) return;
                if (BuddyStore.hasRecord(
                        activity, currentPeer.hiNo)) {
                    AppUtil.showLongToast(activity,
                            R.string.error_already_in_list_new);
                    return;
                }
                // In layoutMode 0, an "add" request event carries the peer id, this user's hiNo
                // and BuddyStore's elapsed time, then the button fades out and is hidden. Other
                // modes add the buddy directly through IMWrapper, with a cached icon when
                // ChatService has one.
                if (layoutMode == 0) {
                    final JSONObject je = new JSONObject();
                    je.put("e", "add");
                    je.put("d", getPeerId());
                    je.put(
                            "h", AppPrefs.getHiNo(activity));
                    IMWrapper.getInstance();
                    je.put("ts", BuddyStore.getElapsedTime());
                    signaling.sendEvent(Event.fromJson(je));
                    AppUtil.showLongToast(activity,
                            R.string.add_contact_request_sent);
                    view.startAnimation(
                            AnimationUtils.loadAnimation(
                                    activity, android.R.anim.fade_out));
                    view.setVisibility(View.GONE);
                } else {
                    final HashMap<String, String> iconCache = ChatService.iconCache;
                    String icon;
                    // With no cache entry, the icon passed on is null.
                    if (iconCache.containsKey(currentPeer.hiNo)) {
                        icon = iconCache.get(currentPeer.hiNo);
                    } else icon = null;

                    IMWrapper.getInstance().addBuddy(activity, currentPeer.hiNo, icon, false, false,
                            new ITaskCallback.Stub() {
                                @Override
                                public void onTaskResult(final int resultCode,
                                                         String message) {
                                    // The result comes through an ITaskCallback.Stub, so the toast
                                    // and the button update are posted to the UI thread.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                if (resultCode == 0) {
                                                    AppUtil.showLongToast(activity,
                                                            R.string.add_to_friend_list_succeed);
                                                    updateAddBuddyVisibility();
                                                } else {
                                                    AppUtil.showLongToast(activity,
                                                            "ERROR:" + resultCode);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            });
                }
            } else if (vId == R.id.bt_gift) {
                // Gifts need a current peer; the gift dialog is shown first, because GiftAdapter
                // takes that dialog together with the peer's hiNo and the billing host.
                final Contact me = currentPeer;
                if (me == null) return;
                final String hiNo = me.hiNo;
                CustomAlertBuilderRecyclerView cb = new CustomAlertBuilderRecyclerView(activity, 1)
                        .setTopIcon(R.drawable.img_points_big)
                        .setBanner(R.drawable.alert_dialog_banner_bkg, R.drawable.alert_dialog_banner_img);
                AlertDialog dialog = cb.setTitle(R.string.send_gift).show();
                cb
                        .setAdapter(new GiftAdapter(
                                activity, dialog, hiNo, 1, pointsHost));
            } else if (vId == R.id.bt_chat) {
                // Opens the chat list and the gift panel only when they are closed, never closing
                // them, then hides the bottom layout.
                if (!isListVisible()) toggleListPlaceholder();
                if (!isGiftPanelVisible()) {
                    toggleGiftPanel();
                }
                activity.findViewById(R.id.layout_bottom).setVisibility(View.GONE);
            } else if (vId == R.id.bt_exit) {
                // In layoutMode 0 the activity must be a MatchFlipActivity whose controller is a
                // VideoChatViewHelper. If the peer is set and the battle result panel exists but
                // is hidden, a joined opponent leads to a quit confirmation, and otherwise the
                // call is hung up and the activity finished. Every other case hangs up and
                // finishes at once.
                if (layoutMode == 0) {
                    final MatchFlipActivity act = (MatchFlipActivity) activity;
                    final View battleResultPanel = this.activity.findViewById(R.id.battle_result_panel);
                    if (currentPeer != null
                            && battleResultPanel != null
                            && battleResultPanel.getVisibility() != View.VISIBLE) {
                        final VideoChatViewHelper helper = ((VideoChatViewHelper) act.controller);
                        if (helper.opponentJoined) {
                            Dialogs.showQuitConfirm((MatchFlipActivity) activity);
                        } else {
                            ((MatchFlipActivity) activity).onCallHangUp();
                            activity.finish();
                        }
                    } else {
                        act.onCallHangUp();
                        activity.finish();
                    }
                } else {
                    ((CallScreen) activity).onCallHangUp();
                }
            } else if (vId == R.id.bt_zan) {
                // A zan event is sent on every click, but the count, tv_zan and ZanUserRequest
                // advance only while zanGiven is false; e.g. lastActivity 7 becomes 8 once. A null
                // signaling client or current peer throws and is printed.
                final JSONObject je = new JSONObject();
                je.put("e", "zan");
                je.put("d", getPeerId());
                je.put("h", currentPeer.hiNo);
                signaling.sendEvent(Event.fromJson(je));
                ActivityNavigator.playZanEffect(activity);
                if (!zanGiven) {
                    zanGiven = true;
                    ++lastActivity;
                    final TextView tvZan =
                            activity.findViewById(R.id.tv_zan);
                    tvZan.setText(String.valueOf(lastActivity));
                    ZanUserRequest.send(activity, currentPeer.hiNo);
                }
                view.setVisibility(View.GONE);
                // For a peer with gender 1 whose hiNo passes AppUtil.isDigitsOnly, the gift hint
                // appears only while the "sGs" flag in the "rxs" preferences is still true. The
                // flag is cleared before the hint is shown, even when the gift button is missing.
                if (currentPeer.gender == 1 && AppUtil.isDigitsOnly(currentPeer.hiNo)) {
                    final Context act = activity;
                    final SharedPreferences sp = act.getSharedPreferences("rxs", 0);
                    final boolean firstGift = sp.getBoolean("sGs", true);
                    if (firstGift) sp.edit().putBoolean("sGs", false).apply();
                    if (firstGift) {
                        final View giftView = activity.findViewById(R.id.bt_gift);
                        if (giftView != null) {
                            VideoChatViewHelper.showGiftHint(activity, giftView);
                        }
                    }
                }
            } else if (vId == R.id.bt_report) {
                // Reports start only in group mode.
                if (isGroup) submitReport();
            } else if (vId == R.id.bt_send) {
                final String message = inputField.getText().toString();
                if (message.length() > 0) sendText(message);
            } else if (vId == android.R.id.custom) {
                inputHelper.togglePanel();
            } else if (vId == R.id.tv_points) {
                Dialogs.showBuyPoints((Activity) activity, pointsHost);
            } else if (vId == R.id.bt_filter) {
                // The first click creates the filter panel, passing false only in a
                // MatchFlipActivityApp; each later click toggles it.
                if (null == this.filterPopup) {
                    Activity act = activity;
                    filterPopup = new FilterPanel(act, !(act instanceof MatchFlipActivityApp));
                } else filterPopup.toggleFilters();
            } else if (vId == R.id.bt_camera) {
                ((CallScreen) activity).getCallController()
                        .onCameraSwitch();
            } else if (vId == R.id.bt_mic) {
                // The returned flag picks the icon: true shows mic-on and false shows mic-off.
                final boolean enabled = ((CallScreen) activity).getCallController().onToggleMic();
                ((ImageView) view).setImageResource(enabled
                        ? R.drawable.img_toggle_mic_on
                        : R.drawable.img_toggle_mic_off);
            } else if (vId == R.id.bt_sound_device) {
                // Redraws the sound-device icon from the audio device that the call controller
                // currently reports.
                final CallController cc = ((CallScreen) activity).getCallController();
                updateSoundDevice(cc.getAudioDevice());
            }
        } catch (
                Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Toggles the filter panel only after a bt_filter click has created it.
     */
    @Override
    public void refreshView() {
        if (null != filterPopup) {
            filterPopup.toggleFilters();
        }
    }

    /**
     * Gives the listener classes in this package, such as AcceptRequestListener, access to the
     * signaling client; it is null before setSignaling.
     */
    static WebSocketRTCClient getSignaling(BattleCallPanel panel) {
        return panel.signaling;
    }

    /**
     * Lets code outside the panel read the report in progress; the result is null when no report
     * is running.
     */
    static ReportUploadState getReportUploadState(BattleCallPanel panel) {
        return panel.reportUploadState;
    }

    /**
     * Ends the current report, so the next bt_report click can start a new one.
     */
    static void clearReportUploadState(BattleCallPanel panel) {
        panel.reportUploadState = null;
    }

    /**
     * Only result code 0 shows the avatar, through an AvatarUpdateTask on the UI thread that first
     * checks that the contact is still the current peer.
     */
    private void loadAvatarAsync(Contact contact, ImageView avatarIv, int code) {
        if (code != 0) return;
        activity.runOnUiThread(new AvatarUpdateTask(
                this, contact, avatarIv));
    }

    /** Shows the loaded avatar on the UI thread when {@code code} is 0. */
    public static void onAvatarLoaded(BattleCallPanel panel, Contact contact, ImageView avatarIv, int code) {
        panel.loadAvatarAsync(contact, avatarIv, code);
    }

    /**
     * The drawable comes from AvatarCache for this panel's activity.
     */
    @Override
    protected RoundDrawable createAvatarDrawable() {
        return AvatarCache.getAvatar(activity);
    }
}
