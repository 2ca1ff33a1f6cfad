package app.crystal;

import android.app.Activity;
import android.content.DialogInterface;

import app.billing.AppUtil;
import app.buddy.BuddyStore;
import app.call.request.CashoutRequest;
import app.call.ui.UpdateListener;
import app.chat.ThumbnailRow;
import app.request.ConnectionChecker;

import com.velbetro.sayhi.ChatService;
import com.velbetro.sayhi.chatroom.DispatchRunnable;

import common.customview.CustomAlertBuilderEt;

import live.brainbattle.R;

/**
 * The OK button of the redeem email dialog: exchanges the prize of the row for crystals, sent to
 * the email typed. The answer is shown through ShowExchangeActivity.onRedeemResult on the UI
 * thread.
 */
public final class RedeemClickListener implements DialogInterface.OnClickListener {
    public final CustomAlertBuilderEt builder;
    public final Activity activity;
    public final ThumbnailRow row;
    /** The crystals left when the dialog was opened. */
    public final long crystals;

    public RedeemClickListener(CustomAlertBuilderEt builder, Activity activity, ThumbnailRow row, long crystals) {
        this.builder = builder;
        this.activity = activity;
        this.row = row;
        this.crystals = crystals;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Lowercased and trimmed as on the cash-out screen; an empty or invalid address only
        // shows a toast.
        final String email = builder.getText().toLowerCase().trim();
        if (!AppUtil.isValidEmail(email)) {
            AppUtil.showLongToast(activity, R.string.error_invalid_email);
            return;
        }
        final UpdateListener listener = new UpdateListener() {
            @Override
            public void onUpdate(int code, Object data) {
                if (code == 0) {
                    activity.runOnUiThread(new DispatchRunnable(data, 1, activity));
                } else if (!BuddyStore.showErrorIfNeeded(activity, code)) {
                    AppUtil.showLongToast(activity, R.string.error_try_later);
                }
            }
        };
        if (ConnectionChecker.checkPreconditions(activity, listener)) {
            ChatService.executor.execute(new CashoutRequest(activity, String.valueOf(row.getId()), email, listener));
        }
    }
}
