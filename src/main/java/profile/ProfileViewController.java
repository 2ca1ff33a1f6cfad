/*
 * Binds the profile screen of an AppCompatActivity. The constructor sets the action bar title,
 * fills two name fields from static ChatService values, sizes the avatar as a square, wires each
 * clickable view to this listener, fills in points, gifts and level only when
 * TrackingInstant.hasSession is true, and starts the avatar load. onClick routes by view id to the
 * avatar media menu, the points purchase screen, the gifts and level activities, the username
 * screen or a name-edit dialog. Name edits pass from UsernameDialogClickListener to saveName and,
 * once the server replies, to applyNameResult.
 */
package profile;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.buddy.AppPrefs;
import app.buddy.BuddyStore;

import app.request.UpdateForwarder;

import com.velbetro.sayhi.ChatService;
import com.velbetro.sayhi.profile.ReceivedGiftsActivity;

import common.customview.CustomAlertBuilder;
import common.customview.CustomAlertBuilderEtNew;

import java.util.ArrayList;

import live.aha.activity.SetMyUsernameActivity;
import live.brainbattle.LevelActivity;
import live.brainbattle.R;
import live.brainbattle.TrackingInstant;

import app.call.AvatarHelper;
import app.call.AvatarLoader;
import media.MediaSelectListener;

import app.api.request.UpdateProfileRequest;

import theme.ThemeHelper;

import app.billing.ActivityNavigator;
import app.billing.AppUtil;
import app.billing.PermissionRequester;

/**
 * Controls behaviour of the profile.
 *
 * Functionality:
 * 1. Offers uploading an avatar.
 * 2. Displays and updates the avatar, username, and display name
 * 3. Displays the points, gifts and level
 * 4. Opens the received gifts and the level screens
 *
 * @see SetMyUsernameActivity
 */

public final class ProfileViewController implements View.OnClickListener {

    /**
     * Host activity, used for view lookups, dialogs, toasts and starting other screens.
     */
    private AppCompatActivity activity;
    /**
     * Only handed to MediaSelectListener when the avatar upload menu opens.
     */
    private final PermissionRequester profileStore;
    /**
     * Bound to tv_my_username and shows ChatService.smsText; a click opens SetMyUsernameActivity
     * only while that value is empty.
     */
    private TextView nameView;
    /**
     * Bound to tv_name and shows ChatService.displayName; a click opens the name-edit dialog.
     */
    private TextView usernameView;
    private ImageView avatarView;

    /**
     * The constructor sets this to "Lv " plus the BuddyStore label only when a session exists.
     */
    public TextView levelView;

    public ProfileViewController(AppCompatActivity activity, View view, PermissionRequester profileStore) {
        this.activity = activity;
        // getSupportActionBar is dereferenced directly, so the activity must have an action bar.
        activity.getSupportActionBar().setTitle(R.string.tab_profile);

        this.profileStore = profileStore;
        nameView = (TextView) view.findViewById(R.id.tv_my_username);
        // A null or empty smsText falls back to the blank-field hint; the same rule applies to
        // displayName below.
        if (ChatService.smsText != null && ChatService.smsText.length() > 0) {
            nameView.setText(ChatService.smsText);
        } else {
            nameView.setText(R.string.profile_blank_field_hint);
        }
        nameView.setOnClickListener(this);

        usernameView = (TextView) view.findViewById(R.id.tv_name);
        if (ChatService.displayName != null && ChatService.displayName.length() > 0) {
            usernameView.setText(ChatService.displayName);
        } else {
            usernameView.setText(R.string.profile_blank_field_hint);
        }
        usernameView.setOnClickListener(this);

        avatarView = (ImageView) view.findViewById(R.id.iv_avatar);
        // The side is the smaller screen dimension, so a size array of {1080, 1920} gives a 1080
        // by 1080 avatar.
        final int[] size = AppUtil.getScreenSize(activity);
        final int avatarSideLength = Math.min(size[0], size[1]);
        ViewGroup.LayoutParams lp = avatarView.getLayoutParams();
        lp.width = avatarSideLength;
        lp.height = avatarSideLength;
        avatarView.setLayoutParams(lp);
        avatarView.setOnClickListener(this);

        // The points and gifts buttons are looked up on the activity, not in the passed view, so
        // they must be in the activity's layout.
        activity.findViewById(R.id.bt_points).setOnClickListener(this);
        activity.findViewById(R.id.bt_gifts).setOnClickListener(this);
        ((ImageView) view.findViewById(R.id.iv_level)).setOnClickListener(this);

        levelView =  (TextView) view.findViewById(R.id.tv_level);
        // Without a session the points, gifts and level texts keep their layout values.
        if (TrackingInstant.hasSession()) {
            ((TextView) activity.findViewById(R.id.tv_points)).setText(String.valueOf(BuddyStore.latestSeq));
            ((TextView) activity.findViewById(R.id.tv_gifts)).setText(String.valueOf(ChatService.ngRating));
            levelView.setText("Lv "+BuddyStore.getLatestSubIndexLabel());
        }
        // Called last, after the avatar's layout params are set.
        loadAvatar();
    }

    /**
     * Submits a name update request to the server; the callback then calls
     * {@link #applyNameResult(ProfileViewController, View, String, int)},
     * passing the view which shows the name and the new name.
     * @param owner controller of the profile
     * @param dialog dialog in which the new name was entered
     * @param view view which shows the name after update
     *
     */
    public static void saveName(final ProfileViewController owner, final AlertDialog dialog, final View view) {
        // The text is trimmed, so input of only spaces counts as empty and just closes the dialog.
        final String name = ((EditText) dialog.findViewById(R.id.et)).getText().toString().trim();
        if (name.length() > 0) {
            // Forbidden words leave the edit dialog open and show a warning whose OK button
            // dismisses the edit dialog.
            if (AppUtil.containsForbiddenWords(owner.activity, name)) {
                new CustomAlertBuilder(owner.activity, 1)
                        .setTitle(R.string.error_invalid)
                        .setIcon(R.drawable.warning)
                        .setMessage(R.string.toast_offsensive_words)
                        .setPositiveButton(R.string.ok, new DismissDialogClickListener(dialog)).show();
            } else {
                // The request takes parallel key and value lists; the key "n" carries the new
                // name.
                final ArrayList<String> keys = new ArrayList<>();
                final ArrayList<String> values = new ArrayList<>();
                keys.add("n");
                values.add(name);
                // The UpdateForwarder carries the controller, the clicked name view and the name
                // so the result step can update that view.
                UpdateProfileRequest.submitAsync(owner.activity, keys, values, new UpdateForwarder(1, owner, view, name));
                try {
                    // The dialog closes right after submitting, before the result arrives; a
                    // failure to dismiss is ignored.
                    dialog.dismiss();
                } catch (Exception ignored) {
                }
            }
        } else {
            dialog.dismiss();
        }
    }

    /**
     * Called by the callback after the name update request result is returned.
     * Updates the view according to newly entered text
     * if the update is successful.
     */
    public static void applyNameResult(final ProfileViewController owner, final View view, final String inputText, final int input) {
        // Posting to the UI thread lets this be called from any thread; an exception inside the
        // block is printed and dropped.
        owner.activity.runOnUiThread(() -> {
            // update local state on success
            try {
                // Only success updates the field, displayName and the stored user info. The other
                // codes just show a toast.
                if (input == 0) {
                    ((TextView) view).setText(inputText);
                    // Success also updates the static displayName, which the constructor and the
                    // name dialog read.
                    ChatService.displayName = inputText;
                    AppPrefs.saveUserInfo(-1L, owner.activity, inputText);
                } else if (input == 19235) {
                    // Codes 19235 and 103 map to specific messages; any other non-zero code is
                    // shown raw, so 7 shows "ERROR:7".
                    AppUtil.showShortToast(owner.activity, R.string.error_network_not_available);
                } else if (input == 103) {
                    AppUtil.showShortToast(owner.activity, R.string.error_not_connected);
                } else {
                    AppUtil.showShortToast(owner.activity, "ERROR:" + input);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Sets the avatar according to the input bytes
     * @param res resources
     * @param bytes bytes to set avatar
     */
    public final void setAvatar(Resources res, byte[] bytes) {
        // decodeByteArray returns null for data it cannot decode, which selects the default avatar
        // drawable below.
        final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bitmap != null) {
            this.avatarView.setImageDrawable(new BitmapDrawable(res, bitmap));
        } else {
            this.avatarView.setImageDrawable(ThemeHelper.getDrawableOrNull(this.avatarView.getContext(), R.drawable.avatar_unknown_default));
        }
    }

    @Override
    public final void onClick(View clickedView) {
        // The branches are tested in order and at most one runs; an id that matches none does
        // nothing.
        final Integer viewId = clickedView.getId();
        if (viewId == R.id.iv_avatar) {
            AppCompatActivity activity = this.activity;
            PermissionRequester profileStore = this.profileStore;
            // The menu lists the select_media strings, and MediaSelectListener receives the
            // activity and profileStore to handle the choice.
            String[] items = activity.getResources().getStringArray(R.array.select_media);
            new CustomAlertBuilder(activity, 0, true).setTitle(activity.getString(R.string.upload_avatar))
                    .setItems(items, new MediaSelectListener(activity, profileStore)).show();
        } else if (viewId == R.id.bt_points) {
            AvatarHelper.openBuyPoints(this.activity);
        } else if (viewId == R.id.bt_gifts) {
            Activity activity = this.activity;
            Intent intent = new Intent(activity, ReceivedGiftsActivity.class);
            activity.startActivity(intent);
            // Each screen opened from this listener gets the same transition right after
            // startActivity.
            ActivityNavigator.applyTransition(activity);
        } else if (viewId == R.id.tv_my_username) {
            // Once smsText is set it cannot be changed from here; only a null or empty value opens
            // SetMyUsernameActivity.
            if (ChatService.smsText != null && ChatService.smsText.length() != 0) {
                AppUtil.showLongToast(this.activity, R.string.error_username_already_set);
            } else {
                Activity activity = this.activity;
                // The result comes back to the activity's onActivityResult with request code 1242.
                activity.startActivityForResult(new Intent(activity, SetMyUsernameActivity.class), 1242);
                ActivityNavigator.applyTransition(activity);
            }
        } else if (viewId == R.id.tv_name) {
            // The dialog's message is the current displayName, or an empty string when it is null,
            // and its input capitalises words.
            final AlertDialog dialog = new CustomAlertBuilderEtNew(this.activity, 1)
                    .setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS)
                    .setTopIcon(R.drawable.img_points_big)
                    .setBanner(R.drawable.alert_dialog_banner_bkg, R.drawable.alert_dialog_banner_img)
                    .setTitle(R.string.name).setMessage(ChatService.displayName != null ? ChatService.displayName : "")
                    .show();
            // The button is looked up after show() because the dialog's content views are created
            // when it is shown.
            final Button button = (Button) dialog.findViewById(R.id.bt_action);
            button.setText(R.string.ok);
            // The clicked tv_name view is passed on, so applyNameResult writes the new name into
            // that same view.
            button.setOnClickListener(new UsernameDialogClickListener(this, dialog, clickedView));
        } else if (viewId == R.id.iv_level) {
            Activity activity = this.activity;
            Intent intent = new Intent(activity, LevelActivity.class);
            activity.startActivity(intent);
            ActivityNavigator.applyTransition(activity);
        }
    }

    /**
     * Loads the avatar into {@link #avatarView}.
     */
    public final void loadAvatar() {
        new AvatarLoader().loadLargeAvatar(this.activity, this.avatarView, true);
    }

}
