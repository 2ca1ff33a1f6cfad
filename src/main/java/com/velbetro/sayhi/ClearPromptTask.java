/*
 * Sends a share request for a link and hi number, and when it succeeds for a market link, removes
 * that link's package entry from the "CntPrompt" preferences. Failures of the request or the
 * cleanup are logged, not rethrown.
 */
package com.velbetro.sayhi;

import android.content.Context;

import logging.AppLogger;
import app.request.ShareRequest;

class ClearPromptTask implements Runnable {
	private final IMWrapper manager;
	private final String link;
	private final boolean fromMarket;
	private final String hiNo;
	private final Context context;
	ClearPromptTask(IMWrapper manager, String link, boolean fromMarket, String hiNo, Context context) {
		this.manager = manager;
		this.link = link;
		this.fromMarket = fromMarket;
		this.hiNo = hiNo;
		this.context = context;
	}

	@Override
	public void run() {
		try {
			final ShareRequest r = new ShareRequest(link, hiNo, fromMarket);
			int res = r.execute();
			if (res == 0) {
				if (fromMarket) {
					String tag = link;
					try {
						if (tag.startsWith("market://")) {
							int at = tag.indexOf("id=");
							if (at > -1) {
								tag = tag.substring(at + 3);
								int end = tag.indexOf("&");
								if (end > -1) {
									tag = tag.substring(0, end);
								}
							}
						}
					} catch (Exception ignored) {
					}
					// Runs only when the request returned 0 and fromMarket is set.
					context.getSharedPreferences("CntPrompt",  Context.MODE_PRIVATE).edit().remove(tag).apply();
				}
			}
		} catch (Exception e) {
			AppLogger.logException(TAG, e);
		}

	}

	private static final  String TAG = "IMWrap";

}
