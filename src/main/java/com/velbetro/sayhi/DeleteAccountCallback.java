/*
 * Turns the result code and message from IMWrapper.deleteAccount into a stored delete flag and
 * user feedback. Code 0 means success: the fragment form writes false and shows the canceled
 * toast, and the activity form writes true and shows the done toast. Any other code with a
 * non-empty message goes to DispatchRunnable in the fragment form and becomes a toast in the
 * activity form. A null or empty message with a non-zero code produces no feedback.
 */
package com.velbetro.sayhi;

import android.os.RemoteException;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import live.brainbattle.R;

import app.billing.AppUtil;

/**
 * Binder callback for IMWrapper.deleteAccount: with the fragment it answers the cancel of a
 * pending deletion, with the activity the deletion itself. It may run on a thread other than the
 * main one, so all UI work goes through runOnUiThread.
 */
final class DeleteAccountCallback extends ITaskCallback.Stub {
    public static final int DEFAULT_CODE = 0;
    /**
     * Exactly one of fragment and activity is non-null; the constructor used decides which branch
     * onTaskResult takes.
     */
    final SettingsAccountNewActivity.AccountSettingsFragment fragment;
    final SettingsAccountNewActivity.AccountDeleteViewModel model;
    final FragmentActivity activity;

    public final void onTaskResult(int resultCode, String message) throws RemoteException {
        if (fragment == null) {
            onDeleteResult(resultCode, message);
            return;
        }
        // A fragment that is detached when the result arrives gets no feedback, and the flag stays
        // unchanged.
        final FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        if (resultCode == 0) {
            // This runs on the calling binder thread, not through runOnUiThread; setDeleteFlag
            // allows that.
            model.setDeleteFlag(activity, false);
            activity.runOnUiThread(new CanceledNotifier(activity));
        } else if (message != null && message.length() > 0) {
            activity.runOnUiThread(new DispatchRunnable(activity, 1, message));
        }
    }

    DeleteAccountCallback(SettingsAccountNewActivity.AccountSettingsFragment fragment,
                          SettingsAccountNewActivity.AccountDeleteViewModel model) {
        this.fragment = fragment;
        this.model = model;
        this.activity = null;
    }

    DeleteAccountCallback(FragmentActivity fragmentActivity) {
        this.fragment = null;
        this.model = null;
        this.activity = fragmentActivity;
    }

    private void onDeleteResult(final int code, final String message) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                try {
                    if (code == 0) {
                        // The view model comes from this activity's ViewModelProvider. When the
                        // activity is the account settings screen, this is the same instance its
                        // fragment observes, so the label update follows the flag.
                        new ViewModelProvider(DeleteAccountCallback.this.activity).get(SettingsAccountNewActivity.AccountDeleteViewModel.class).setDeleteFlag(DeleteAccountCallback.this.activity, true);
                        AppUtil.showLongToast(DeleteAccountCallback.this.activity, R.string.delete_account_done);
                    } else if (message != null && message.length() > 0) {
                        AppUtil.showLongToast(DeleteAccountCallback.this.activity, message);
                    }
                } catch (Exception e) {
                }
            }
        });
    }
}
