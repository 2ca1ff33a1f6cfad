/*
 * Fetches contact details for a shared set of pending ids through an IdSetRequest, then on success
 * caches, stores and timestamps each returned contact and moves any ids the server did not return
 * into the manager's ignored ids. Either way, every registered listener is told the outcome and
 * the listener map is emptied, so each callback fires once per fetch.
 */
package com.velbetro.sayhi;

import android.content.ContentResolver;
import android.content.Context;

import app.buddy.BuddyStore;
import app.call.ui.ItemCallback;
import app.chat.Contact;
import app.request.ApiJsonRequest;
import app.request.IdSetRequest;

import java.util.ArrayList;
import java.util.HashSet;

class BuddyListFetchTask implements Runnable  {
	private final IMWrapper manager;
	private final HashSet pendingIds;
	private final Context context;

	BuddyListFetchTask(IMWrapper manager, HashSet pendingIds, Context context) {
		this.manager = manager;
		this.pendingIds = pendingIds;
		this.context = context;
	}

	@Override
	public void run() {
		final ApiJsonRequest<Contact> r = new IdSetRequest(pendingIds);
		final int result = r.execute();
		if (result == 0) {

			ArrayList<Contact> buddyLst = r.getList();

			ContentResolver cr = context.getContentResolver();
			for (Contact b : buddyLst) {
				ChatService.userCache.put(b.hiNo, b);
				BuddyStore.refreshBuddy(cr, b);
				BuddyStore.updateDialogRecord(context, b, -1, System.currentTimeMillis());
				// The pending set is modified in place, so after the loop it holds only ids
				// missing from the response, e.g. pending {a,b,c} with a and c returned leaves
				// {b}.
				pendingIds.remove(b.hiNo);
			}
			if (pendingIds.size() > 0) {
				IMWrapper.getIgnoredIds(manager).addAll(pendingIds);
			}

			for (ItemCallback callback : IMWrapper.getListeners(manager).values()) {
				try {
					// Success is reported as code 0 with no data; a callback that throws is
					// skipped so the rest are still notified.
					callback.onItemSelected(0, null);
				} catch (Exception ignored) {

				}
			}
			IMWrapper.getListeners(manager).clear();
			return;
		}
		for (ItemCallback callback : IMWrapper.getListeners(manager).values()) {
			try {
				// On failure each listener gets the request's nonzero result code instead of 0.
				callback.onItemSelected(result, null);
			} catch (Exception ignored) {

			}
		}
		IMWrapper.getListeners(manager).clear();
	}
}
