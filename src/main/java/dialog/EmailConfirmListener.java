/*
 * Validates the typed email, then runs OrderEmailRequest on ChatService.executor with a callback.
 * On success the callback passes the email and the returned status to the caller's listener on the
 * UI thread; on failure it shows either BuddyStore's error or a generic toast. An invalid email
 * only shows a toast and sends nothing.
 */
package dialog;

import android.app.Activity;
import android.content.DialogInterface;

import app.billing.AppUtil;
import app.buddy.BuddyStore;
import app.call.request.OrderEmailRequest;
import app.call.ui.UpdateListener;
import app.chat.PromptRecord;
import app.request.ConnectionChecker;

import com.velbetro.sayhi.ChatService;

import common.customview.CustomAlertBuilderEt;

import live.brainbattle.R;

import org.json.JSONObject;

/**
 * The OK button of the email editor of a past exchange: sends the new email for the record's
 * order. On success the listener gets 0 with {email, status} on the UI thread.
 */
public final class EmailConfirmListener implements DialogInterface.OnClickListener {
    public final CustomAlertBuilderEt builder;
    public final Activity activity;
    public final PromptRecord record;
    public final UpdateListener listener;

    public EmailConfirmListener(CustomAlertBuilderEt builder, Activity activity, PromptRecord record, UpdateListener listener) {
        this.builder = builder;
        this.activity = activity;
        this.record = record;
        this.listener = listener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        final String email = builder.getText().toLowerCase().trim();
        if (!AppUtil.isValidEmail(email)) {
            AppUtil.showLongToast(activity, R.string.error_invalid_email);
            return;
        }
        final UpdateListener result = new UpdateListener() {
            @Override
            public void onUpdate(int code, Object data) {
                if (code == 0) {
                    // A reply without "st" keeps the record's current level as the status.
                    final int status = ((JSONObject) data).optInt("st", record.level);
                    // The request runs on ChatService.executor, so the listener is called through
                    // runOnUiThread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onUpdate(0, new Object[]{email, status});
                        }
                    });
                } else if (!BuddyStore.showErrorIfNeeded(activity, code)) {
                    // The generic toast shows only when showErrorIfNeeded reports it showed
                    // nothing.
                    AppUtil.showLongToast(activity, R.string.error_try_later);
                }
            }
        };
        // The request is queued only when checkPreconditions returns true.
        if (ConnectionChecker.checkPreconditions(activity, result)) {
            ChatService.executor.execute(new OrderEmailRequest(activity, record.name, email, result));
        }
    }
}
