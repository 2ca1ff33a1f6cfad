package com.velbetro.sayhi;

import android.os.RemoteException;

import androidx.fragment.app.FragmentActivity;

/**
 * Binder callback for ChatManager.cancelAccountDeletion. It may run on a thread other than the
 * main one, so all UI work goes through runOnUiThread.
 */
final class DeleteAccountCallback extends ITaskCallback.Stub {
    public static final int DEFAULT_CODE = 0;
    final SettingsAccountNewActivity.AccountSettingsFragment fragment;
    final SettingsAccountNewActivity.AccountDeleteViewModel model;

    public final void onTaskResult(int resultCode, String message) throws RemoteException {
        final FragmentActivity activity = fragment.getActivity();
        // The fragment may be detached by the time the result arrives. The result is then dropped
        // and the stored flag is left unchanged.
        if (activity == null) {
            return;
        }
        // Code 0 means the cancel succeeded. The pending flag is cleared both in memory and in
        // preferences.
        if (resultCode == 0) {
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
    }
}
