/*
 * Sends a share request for a hi number with a text and reports the request's result code to an
 * ITaskCallback, optionally recording the text as that number's alias on success.
 */
package com.velbetro.sayhi;

import android.app.Activity;
import android.content.Context;

import app.chat.Contact;
import app.request.ShareRequest;

class BuddyRequestTask implements Runnable {
	private final String hiNo;
	private final String text;
    private final Context context;
    private final ITaskCallback callback;
    private final boolean sync;

	BuddyRequestTask(String hiNo, String text, Activity act, ITaskCallback.Stub callback) {
		this.hiNo = hiNo;
		this.text = text;
		this.sync = false;
		this.context = act;
        this.callback = callback;
    }

	@Override
	public void run() {
		try {
			final ShareRequest r = new ShareRequest(hiNo, text);
			final int result = r.execute();
			if (sync && result == 0) {
                ChatService.aliases.put(hiNo, text);
            }
            // The result code is passed through unchanged, with null data, whether it is 0 or an
            // error.
            callback.onTaskResult(result, null);
		} catch (Exception e) {
			e.printStackTrace();
			try {
                // Any exception from the request or the first callback is reported as code 195; if
                // that call also throws, it is ignored.
                callback.onTaskResult(195, null);
            } catch (Exception ignore) {}
		}

	}

}
