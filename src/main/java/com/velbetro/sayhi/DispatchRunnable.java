/*
 * Runs one of three UI actions chosen by actionType. Type 0 puts a rating item at the head of the
 * shared rate list and refreshes the adapter. Type 1 shows the payload string as a long toast. Any
 * other type sends the payload Intent as a picture in ChatOfficialActivity.
 */
package com.velbetro.sayhi;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import app.billing.AppUtil;

public final class DispatchRunnable implements Runnable {
	public final int actionType;
	public final Object target;
	public final Object payload;

	@Override
	public final void run() {
		switch (actionType) {
		case 0:
			{
				RateListActivity.RateUpdateListener listener = (RateListActivity.RateUpdateListener) target;
				RateListActivity.RatingItem item = (RateListActivity.RatingItem) payload;
				// Index 0 puts the newest rating first, and notifyDataSetChanged then redraws
				// every row.
				RateListActivity.getRateList().add(0, item);
				RateListActivity.getAdapter(listener.rateListActivity).notifyDataSetChanged();
			}
			break;
		case 1:
			AppUtil.showLongToast((FragmentActivity) target, (String) payload);
			break;
		default:
			ChatOfficialActivity.sendPic((ChatOfficialActivity) target, (Intent) payload);
			break;
		}
	}

	public DispatchRunnable(Object target, int actionType, Object payload) {
		this.actionType = actionType;
		this.target = target;
		this.payload = payload;
	}
}
