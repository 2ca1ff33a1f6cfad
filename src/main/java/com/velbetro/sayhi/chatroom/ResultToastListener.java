package com.velbetro.sayhi.chatroom;

import app.call.ui.UpdateListener;

import live.brainbattle.R;

import app.billing.AppUtil;

public final class ResultToastListener implements UpdateListener {
    private final CrystalCashoutActivity.CashoutViewHolder.SubmitClickListener target;

    public ResultToastListener(CrystalCashoutActivity.CashoutViewHolder.SubmitClickListener target) {
        this.target = target;
    }

    @Override
    public void onUpdate(int code, Object values) {
        // Maps result codes to toasts: 0 is success, 19235 is network unavailable, and 103 is not
        // connected. Any other code asks the user to contact support.
        switch (code) {
            case 0 -> AppUtil.showLongToast(target.owner().activity, R.string.action_succeed);
            case 19235 -> AppUtil.showLongToast(target.owner().activity, R.string.error_network_not_available);
            case 103 -> AppUtil.showLongToast(target.owner().activity, R.string.error_not_connected);
            default -> AppUtil.showLongToast(target.owner().activity, R.string.contact_support);
        }

    }
}
