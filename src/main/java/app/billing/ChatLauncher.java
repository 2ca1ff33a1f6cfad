package app.billing;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import app.chat.Contact;

import com.velbetro.sayhi.ChatActivity;
import com.velbetro.sayhi.ChatOfficialActivity;
import com.velbetro.sayhi.ChatService;
import com.velbetro.sayhi.IMWrapper;
import com.velbetro.sayhi.profile.ProfileOthersNewActivity;

import app.dialog.DismissClickListener;

import common.customview.CustomAlertBuilderNew;

import live.brainbattle.R;
import live.brainbattle.Tracking;
import live.brainbattle.TrackingInstant;

public final class ChatLauncher extends ActivityNavigator {

    /**
     * The position travels to the profile screen as the live.10.dt8 extra. The callbacks built on
     * the two fallback paths receive the same activity and position for later use.
     */
    public static void openChat(final Activity act, final int position, final String hiNo) {
        final Contact dt = TrackingInstant.getUserOrLoad(act, hiNo);
        if (dt != null) {

            openProfileAt(act, dt, position);

        } else {
            if (TrackingInstant.hasSession()) {
                IMWrapper.getInstance().fetchBuddyInfo(act, hiNo, new ResultCallback(act, position));
            } else {
                ChatService.addPendingTask(new ActivityActionCallback(act, position, hiNo));
            }
        }
    }

    /// 启动聊天界面
    public static void openConversation(final Activity activity, final Contact profile) {
        // Digit-only ids open an in-app chat screen, and ids starting with sayhi_ are sent out as
        // a deep link. Any other id matches neither branch, so nothing happens.
        if (AppUtil.isDigitsOnly(profile.hiNo)) {
            final Tracking app = (Tracking) activity.getApplicationContext();
            final Class<?> mClazz;
            // A system sender id always gets the official chat screen, whatever isOfficial
            // returns.
            if (AppUtil.isSystemSenderId(profile.hiNo)) {
                mClazz = (ChatOfficialActivity.class);
            } else {
                mClazz = (profile.isOfficial() ? ChatOfficialActivity.class : ChatActivity.class);
            }
            final Intent intent = new Intent(activity, mClazz);
            intent.putExtra("live.10.dt", profile.hiNo);
            // This flag is added only when the caller is the other-user profile screen.
            if (activity instanceof ProfileOthersNewActivity) {
                intent.putExtra("live.10.dt7", true);
            }
            // Request code 1520 identifies this launch in the caller's onActivityResult.
            activity.startActivityForResult(intent, 1520);
            ActivityNavigator.applyTransition(activity);
        } else if (profile.hiNo.startsWith("sayhi_")) {
            try {
                final Uri uri = Uri.parse(("sayhi://chat/" + profile.hiNo));
                final Intent theIntent = new Intent(Intent.ACTION_VIEW, uri);
                theIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                theIntent.addCategory(Intent.CATEGORY_DEFAULT);
                theIntent.addCategory("10s");
                activity.startActivityForResult(theIntent, 756);
                ActivityNavigator.applyTransition(activity);
            } catch (ActivityNotFoundException e) {
                final CustomAlertBuilderNew builder = new CustomAlertBuilderNew(activity,0)
                        .setTopIcon(R.drawable.img_add_request_big)
                        .setBanner(R.drawable.alert_dialog_banner_bkg,R.drawable.alert_dialog_banner_img);
                final AlertDialog tmpD= builder
                        .setTitle(R.string.title_select_action)
                        .setCancelable(true)
                        .setMessage(R.string.user_from_other_app_hint)
                        .show();
                // The listeners are attached after show() because DismissClickListener needs the
                // AlertDialog that show() returns.
                builder.setOnActionListener(R.string.ok, new DismissClickListener(tmpD));
                builder.setOnActionCancelListener(R.string.cancel, new DismissClickListener(tmpD));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void startProfile(Activity context, final Contact u, final int position) {
        final Tracking app = (Tracking) context.getApplicationContext();

        final Intent intent = new Intent(context, ProfileOthersNewActivity.class);
        intent.putExtra("live.10.dt", u.hiNo);
        intent.putExtra("live.10.dt8", position);
        // Request code 155 marks profile launches in the caller's result handling.
        context.startActivityForResult(intent, 155);
        ActivityNavigator.applyTransition(context);
    }

    public static void openProfile(final Activity activity, final Contact u) {
        // Plain profile opens always pass position 0.
        startProfile(activity, u, 0);
    }

    public static void openProfileAt(final Activity activity, final Contact u, final int pos) {
        startProfile(activity, u, pos);
    }

}
