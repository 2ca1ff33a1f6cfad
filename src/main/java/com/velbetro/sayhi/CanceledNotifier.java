/*
 * Shows, on the UI thread, a long toast saying the pending account deletion was canceled;
 * DeleteAccountCallback posts it after a 0 result, and any toast failure is ignored.
 */
package com.velbetro.sayhi;

import androidx.fragment.app.FragmentActivity;

import live.brainbattle.R;

import app.billing.AppUtil;

final class CanceledNotifier implements Runnable {
    final FragmentActivity activity;

    CanceledNotifier(FragmentActivity fragmentActivity) {
        this.activity = fragmentActivity;
    }

    public final void run() {
        try {
            AppUtil.showLongToast(this.activity, R.string.delete_account_request_canceled);
        } catch (Exception e) {
        }
    }
}
