package com.velbetro.sayhi;

import android.view.animation.AnimationUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.billing.AppUtil;

final class ChatScrollListener extends RecyclerView.OnScrollListener {
    final LinearLayoutManager layoutManager;
    final ChatActivity chatActivity;



    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // The history view is hidden only while visible (0), with at least 300 items and the first
        // visible position above 0. It then becomes GONE (8) and fades out once.
        if (this.layoutManager.findFirstVisibleItemPosition() > 0 && this.chatActivity.messageAdapter.getItemCount() >= 300 && this.chatActivity.historyView.getVisibility() == 0) {
            this.chatActivity.historyView.setVisibility(8);
            ChatActivity chatActivity = this.chatActivity;
            chatActivity.historyView.startAnimation(AnimationUtils.loadAnimation(chatActivity, android.R.anim.fade_out));
        }
        // user started dragging the list
        if (newState == 1) {
            // One drag closes the extra panel if it is open. The keyboard is hidden only when the
            // panel was not showing.
            if (this.chatActivity.inputPanel.inputHelper.isPanelVisible()) {
                this.chatActivity.inputPanel.inputHelper.hidePanel();
            } else {
                ChatActivity chatActivity2 = this.chatActivity;
                AppUtil.hideKeyboard(chatActivity2, chatActivity2.inputEditText);
            }
        }
    }

    ChatScrollListener(ChatActivity chatActivity, LinearLayoutManager linearLayoutManager) {
        this.chatActivity = chatActivity;
        this.layoutManager = linearLayoutManager;
    }
}
