package com.velbetro.sayhi;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import live.brainbattle.R;

import app.billing.AppUtil;

/**
 * Receives the delete-account result and shows it on the UI thread.
 */
final class DeleteAccountCallback extends ITaskCallback.Stub {
    final FragmentActivity activity;

    DeleteAccountCallback(FragmentActivity fragmentActivity) {
        this.activity = fragmentActivity;
    }

    @Override
    public final void onTaskResult(final int code, final String message) {
        // The result may arrive on any thread, so all UI work is posted to the activity's UI
        // thread.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                try {
                    // 0 means success: the shared view model is marked deleted, then a toast is
                    // shown.
                    if (code == 0) {
                        new ViewModelProvider(DeleteAccountCallback.this.activity).get(SettingsAccountNewActivity.AccountDeleteViewModel.class).setDeleted(DeleteAccountCallback.this.activity, true);
                        AppUtil.showLongToast(DeleteAccountCallback.this.activity, R.string.delete_account_done);
                    } else if (message != null && message.length() > 0) {
                        AppUtil.showMessage(DeleteAccountCallback.this.activity, message);
                    }
                } catch (Exception e) {
                }
            }
        });
    }
}
