/*
 * Hides the history button with a fade-out once the user scrolls a long official chat away from
 * its first item.
 */
package com.velbetro.sayhi;

import android.view.animation.AnimationUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

final class OfficialScrollListener extends RecyclerView.OnScrollListener {
        final LinearLayoutManager layoutManager;
        final ChatOfficialActivity activity;

        @Override
        public final void onScrollStateChanged(RecyclerView recyclerView, int i) {
            // All three conditions must hold: the first visible position is past 0, the adapter
            // holds at least 300 items, and the button is still VISIBLE (0). It is then set GONE
            // (8), so later scrolls skip it.
            if (this.layoutManager.findFirstVisibleItemPosition() > 0 && ChatOfficialActivity.getChatAdapter(this.activity).getItemCount() >= 300 && ChatOfficialActivity.getHistoryButton(this.activity).getVisibility() == 0) {
                ChatOfficialActivity.getHistoryButton(this.activity).setVisibility(8);
                ChatOfficialActivity.getHistoryButton(this.activity).startAnimation(AnimationUtils.loadAnimation(this.activity, android.R.anim.fade_out));
            }
        }

        OfficialScrollListener(ChatOfficialActivity chatOfficialActivity, LinearLayoutManager linearLayoutManager) {
            super();
            this.activity = chatOfficialActivity;
            this.layoutManager = linearLayoutManager;
        }
    }
