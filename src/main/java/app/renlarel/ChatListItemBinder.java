package app.renlarel;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.buddy.AppPrefs;
import app.buddy.CdnConfig;
import app.buddy.MessageProtocol;
import app.billing.AppUtil;
import app.call.ui.UpdateListener;
import app.call.ui.VideoViewHolder;
import app.chat.Contact;
import app.chat.PromptItem;
import app.log.Logger;
import app.provider.AimPadNotes;
import theme.ThemeHelper;

import com.velbetro.sayhi.ChatActivity;
import com.velbetro.sayhi.IMWrapper;

import common.customview.CustomAlertBuilderNew;
import common.customview.NewMsgInAvatarDrawable;
import common.customview.RoundDrawable;

import java.io.File;
import java.util.HashSet;

import live.brainbattle.R;
import live.brainbattle.TrackingInstant;

public final class ChatListItemBinder {
    /**
     * Avatar names whose fetch has already been queued. The set is static and shared by every row,
     * so a name is queued once even when many rows show it. Nothing here removes entries.
     */
    public static final HashSet<String> loadingAvatars = new HashSet<>();
    /**
     * These are mutable statics compared against mode. Mode 0 is also tested on its own when
     * choosing overlay visibility.
     */
    public static int modeFirst = 1;
    public static int modeSecond = 2;

    /**
     * Binds one chat row. When mode equals modeSecond, the message summary is skipped. When mode
     * equals modeFirst, no query runs and the row shows the no-message state. Any other mode reads
     * the newest stored note. An avatarSizeDp of 1 selects the flag and overlay layout.
     */
    public static void bindItem(final Activity activity, final Contact contact, final VideoViewHolder holder, final int mode, int avatarSizeDp, final UpdateListener avatarListener) {
        IMWrapper.getInstance();

        // Avatar sources are tried in order: the in-memory bitmap, then the cached file, then a
        // queued fetch shown with a placeholder. A contact with no avatar name gets the default
        // avatar.
        Bitmap bitmap = TrackingInstant.getBitmap(contact.hiNo);
        if (bitmap != null) {
            RoundDrawable drawable = new RoundDrawable(activity, bitmap);
            holder.primaryImage.setImageDrawable(drawable);
        } else {
            String avatarName = contact.image;

            if (avatarName != null && avatarName.length() > 0) {
                File cachedAvatar = new File(CdnConfig.fallbackBaseUrl, avatarName);
                if (cachedAvatar.exists()) {
                    contact.showAvatarFile(activity, holder.primaryImage, cachedAvatar);
                } else {
                    // The placeholder is shown even when the fetch was already queued by another
                    // row.
                    if (!loadingAvatars.contains(avatarName)) {
                        loadingAvatars.add(avatarName);
                        TrackingInstant.queueFetch(activity, avatarName, avatarListener);
                    }
                    holder.primaryImage.setImageResource(R.drawable.avatar_unknown_default);
                }
            } else {
                contact.showDefaultAvatar(activity, holder.primaryImage);
            }
        }
        holder.nameLabel.setText(contact.getDisplayName(activity));

        if (mode != modeSecond) {
            Cursor cursor;
            if (mode == modeFirst) {
                cursor = null;
            } else {
                // Rows are selected by the hash of the contact id, not the id itself. Sorting by
                // _id DESC puts the newest row first for moveToFirst.
                cursor = activity.getContentResolver().query(AimPadNotes.CONTENT_URI,
                        ChatActivity.projection,
                        "title=" + contact.hiNo.hashCode(),
                        null,
                        "_id DESC");
            }

            if (cursor != null && cursor.moveToFirst()) {
                // Column indexes 1, 2 and 3 depend on the column order in ChatActivity.projection.
                final String content = cursor.getString(1);
                long lastTime = cursor.getLong(3);
                short msgStatus = cursor.getShort(2);
                // The cursor is closed right after the read. The later close only runs when no row
                // was found.
                cursor.close();

                // A status above 2 means this user sent the message. Among sent messages, 5 means
                // sending and 4 means failed, as shown below.
                boolean isSentMsg = msgStatus > 2;

                TextView statusLabel = holder.statusLabel;
                int type = MessageProtocol.getProtocolType(content);
                // Maps the message protocol type to a summary line. Unknown types clear the label.
                switch (type) {
                    case 0:
                        statusLabel.setText(AppUtil.buildSpannableText(activity, content));
                        break;
                    case 1:
                        if (isSentMsg) {
                            statusLabel.setText(activity.getString(R.string.you_send_gift));
                        } else {
                            statusLabel.setText(activity.getString(R.string.you_receive_gift, contact.getDisplayName(activity)));
                        }
                        break;
                    case 3:
                        statusLabel.setText(activity.getString(R.string.type_pic));
                        break;
                    case 6:
                        statusLabel.setText(MessageProtocol.parseSystemMessage(content));
                        break;
                    case 11:
                        statusLabel.setText(activity.getText(R.string.please_update_to_see));
                        break;
                    case 12:
                        if (isSentMsg) statusLabel.setText(activity.getString(R.string.winks_send));
                        else statusLabel.setText(activity.getString(R.string.winks_receive));
                        break;
                    case 13:
                        // A parse failure is only logged, and the label keeps whatever text it
                        // already had.
                        try {
                            PromptItem item = PromptItem.fromRawText(content);
                            statusLabel.setText(item.getDisplayText());
                        } catch (Exception e) {
                            Logger.errorWithCause("ViewHplr", "ERROR in show system prompt", e);
                        }
                        break;
                    case 22:
                        statusLabel.setText(R.string.checkout_people_nearby);
                        break;
                    case 23:
                        statusLabel.setText(R.string.zan_got_new_likes_aha);
                        break;
                    case 24:
                        MessageProtocol.showCallStatus(activity, statusLabel, content, false);
                        break;
                    case 25:
                        statusLabel.setText(R.string.new_friend_request_received);
                        break;
                    case 26:
                        statusLabel.setText(R.string.friend_each_other);
                        break;
                    case 27:
                        statusLabel.setText(activity.getString(R.string.new_user_in_phonebook_joined));
                        break;
                    case 28:
                        statusLabel.setText(R.string.gif);
                        break;
                    default:
                        statusLabel.setText("");
                        break;
                }
                statusLabel.setVisibility(View.VISIBLE);

                if (isSentMsg) {
                    if (holder.muteIcon != null) holder.muteIcon.setBackground(null);
                } else if (msgStatus == 0 || type == 24) {
                    if (holder.muteIcon != null) {
                        // count the unread incoming messages of this contact
                        Cursor c = activity.getContentResolver().query(
                                AimPadNotes.CONTENT_URI, new String[]{"_id"},
                                "title=" + contact.hiNo.hashCode() + " AND myself=0",
                                null, null);
                        // A null cursor or a zero count clears the badge. Otherwise the count
                        // picks the badge drawable.
                        if (c == null) {
                            holder.muteIcon.setBackgroundDrawable(null);
                        } else if (c.getCount() == 0) {
                            c.close();
                            holder.muteIcon.setBackgroundDrawable(null);
                        } else {
                            NewMsgInAvatarDrawable drawable = NewMsgInAvatarDrawable.obtain(activity, c.getCount());
                            c.close();
                            holder.muteIcon.setBackgroundDrawable(drawable);
                        }
                    }
                } else {
                    if (holder.muteIcon != null) holder.muteIcon.setBackgroundDrawable(null);
                }

                // Received messages get the down arrow. Sent ones get sending, failed, or the up
                // arrow.
                int resId = R.drawable.z_arraw_down;
                if (isSentMsg) {
                    switch (msgStatus) {
                        case 5:
                            resId = R.drawable.msg_stat_sending;
                            break;
                        case 4:
                            resId = R.drawable.msg_stat_failed;
                            break;
                        default:
                            resId = R.drawable.z_arraw_up;
                            break;
                    }
                }

                AppUtil.setStartDrawable(holder.statusLabel, ThemeHelper.getDrawableOrNull(activity, resId));

                String timeStr = AppUtil.formatSameDayTime(lastTime, System.currentTimeMillis()).toString();
                holder.footerLabel.setText(timeStr);

                // The notification-off icon marks contacts with notifications disabled. Both
                // branches set the icon, so a recycled row never keeps the previous contact's
                // icon.
                if (!AppPrefs.isEnabled(activity, contact.hiNo)) {
                    holder.footerLabel.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.notification_off, 0, 0, 0);
                } else {
                    holder.footerLabel.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                }

                // This block must stay in step with the same layout block at the end of the
                // method. The overlay hides only when mode is nonzero and the contact has a new
                // message or is a system sender.
                if (avatarSizeDp == 1) {
                    TrackingInstant.applyCountryFlag(activity, holder.nameLabel, contact.getCountry(), true, false);
                    if (mode != 0 && (contact.isNewMessage() || AppUtil.isSystemSenderId(contact.hiNo))) {
                        holder.overlay.setVisibility(View.GONE);
                    } else {
                        holder.overlay.setVisibility(View.VISIBLE);
                    }
                    holder.footerLabel.setVisibility(View.GONE);
                } else {
                    holder.nameLabel.setCompoundDrawablesRelative(null, null, null, null);
                    holder.overlay.setVisibility(View.GONE);
                    holder.footerLabel.setVisibility(View.VISIBLE);
                }
                // Returns so the no-message state below does not overwrite the summary just bound.
                return;
            }

            // No newest row was found, either because the query returned nothing or because
            // modeFirst gave no cursor. The status line is hidden and the time is blanked.
            AppUtil.setStartDrawable(holder.statusLabel, null);
            holder.statusLabel.setVisibility(View.GONE);
            holder.footerLabel.setText("");
            if (!AppPrefs.isEnabled(activity, contact.hiNo)) {
                holder.footerLabel.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.notification_off, 0, 0, 0);
            } else {
                holder.footerLabel.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            }
            // Close errors are ignored, since the row is already bound.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        } else {
            // In modeSecond only the start drawable is cleared. The footer text and icon are left
            // as they were.
            AppUtil.setStartDrawable(holder.statusLabel, null);
        }

        if (holder.muteIcon != null) {
            holder.muteIcon.setBackgroundDrawable(null);
        }
        // This label is shown only when contact.isNewMessage() is true, and it is hidden
        // otherwise.
        if (contact.isNewMessage()) {
            holder.statusLabel.setText(R.string.no_new_messages);
            holder.statusLabel.setVisibility(View.VISIBLE);
        } else {
            holder.statusLabel.setVisibility(View.GONE);
        }
        if (avatarSizeDp == 1) {
            TrackingInstant.applyCountryFlag(activity, holder.nameLabel, contact.getCountry(), true, false);
            if (mode != 0 && (contact.isNewMessage() || AppUtil.isSystemSenderId(contact.hiNo))) {
                holder.overlay.setVisibility(View.GONE);
            } else {
                holder.overlay.setVisibility(View.VISIBLE);
            }
            holder.footerLabel.setVisibility(View.GONE);
        } else {
            holder.nameLabel.setCompoundDrawablesRelative(null, null, null, null);
            holder.overlay.setVisibility(View.GONE);
            holder.footerLabel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The dialog is shown first because both button listeners need its reference. It cannot be
     * cancelled, so only OK or Cancel closes it. The nickname fills both placeholders of the
     * message.
     */
    public static void showBlockDialog(final Activity activity, final Contact contact) {
        final String name = contact.getDisplayName(activity);
        CustomAlertBuilderNew builder = new CustomAlertBuilderNew(activity, 1).setTopIcon(R.drawable.img_add_request_big)
                .setBanner(R.drawable.alert_dialog_banner_bkg, R.drawable.alert_dialog_banner_img);
        AlertDialog dialog = builder.setTitle(R.string.block_and_exit)
                .setCancelable(false)
                .setMessage(activity.getString(R.string.block_exit_explain, name, name))
                .show();
        builder.setOnActionListener(R.string.ok, new BlockConfirmListener(activity, contact, dialog));
        builder.setOnActionCancelListener(R.string.cancel, new CancelDialogListener(dialog));
    }

    /**
     * The unread view is looked up only when muteIcon is true; otherwise it stays null, which is
     * why bindItem null-checks it. The holder is stored as the parent's tag.
     */
    public static VideoViewHolder createHolder(final ViewGroup parent, boolean muteIcon) {
        final VideoViewHolder holder = new VideoViewHolder(parent);
        holder.primaryImage = parent.findViewById(android.R.id.icon);
        holder.overlay = parent.findViewById(R.id.bt_remove);
        holder.nameLabel = parent.findViewById(android.R.id.text1);
        holder.statusLabel = parent.findViewById(android.R.id.title);
        holder.footerLabel = parent.findViewById(R.id.tv_last_seen);
        if (muteIcon)
            holder.muteIcon = parent.findViewById(R.id.iv_unread_view);
        ThemeHelper.applyToItem(holder);
        parent.setTag(holder);
        return holder;
    }

    public static void showErrorFromIntent(final AppCompatActivity activity, Intent intent) {
        try {
            // 555 marks a result that needs no error message
            if (intent.hasExtra("live.10.dt") && intent.getIntExtra("live.10.dt", -1) == 555) {
                return;
            }
            // A missing message shows nothing. Any exception is logged rather than thrown.
            final String msg = intent.getStringExtra("live.10.dt2");
            if (msg != null) {
                AppUtil.showLongToastDirect(activity, msg);
            }
        } catch (Exception e) {
            Logger.errorWithCause("ViewHplr", "ERROR in showError!!!!!", e);
        }
    }

}
