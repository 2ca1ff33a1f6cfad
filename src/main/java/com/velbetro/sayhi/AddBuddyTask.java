/*
 * Sends a plain add-buddy request on the running thread and, on code 0, applies the response. The
 * parsed contact is refreshed in BuddyStore and "jj" replaces ChatService.userScores. The type
 * bits taken from that value go to IMWrapper.handleErrorCode; a true result stamps the dialog
 * record and saves those bits as the sync key. The listener then gets onUpdate(0, null). Codes
 * 121, 122 and any other code are broadcast through ChatService.resultNotifier, and exceptions are
 * only logged.
 */
package com.velbetro.sayhi;

import android.app.Activity;
import android.content.Context;

import app.api.request.AberRequest;
import app.buddy.AppPrefs;
import app.buddy.BuddyStore;
import app.buddy.MessageProtocol;
import app.call.ui.UpdateListener;
import app.chat.Contact;
import app.request.BaseRequest;
import logging.Logger;

final class AddBuddyTask implements Runnable {

	final Context context;
	final String userId;
	final String message;
	final UpdateListener callback;

  @Override
  public final void run() {
    try {
      final BaseRequest req = new AberRequest(context, userId, message);
      int errorCode = req.execute();
      switch (errorCode) {
      case 0:
        Contact contact = null;
        try {
          contact = Contact.fromJson(req.response);
        } catch (Exception e) {
          Logger.error("IRequest", "ERROR in AddBuddyReq!!!", e);
        }
        BuddyStore.refreshBuddy(context.getContentResolver(), contact);

        ChatService.userScores = req.response.getLong("jj");

        errorCode = MessageProtocol.extractTypeBits(ChatService.userScores);
        if (IMWrapper.handleErrorCode(context, errorCode)) {
          BuddyStore.updateDialogRecord(context, contact, 0, System.currentTimeMillis());
          AppPrefs.setSyncKey(context, errorCode);
        }
        if (callback != null) {
          try {
            callback.onUpdate(0, null);
          } catch (Exception ignored) {
          }
        }
        break;
      case 122: // max limit reached
        ChatService.resultNotifier.broadcastErrorCode(errorCode, "ERROR max limit reached");
        break;
      case 121:
        ChatService.resultNotifier.broadcastErrorCode(errorCode, "ERROR in");
        break;
      default:
        ChatService.resultNotifier.broadcastErrorCode(errorCode, "Unknown error");
        break;
      }
      
    } catch (Exception e) {
      Logger.exception("IMWrap", e);
    }
  }

	/**
	 * The Activity is kept as the task's Context, so the task holds a reference to it until run
	 * finishes.
	 */
	AddBuddyTask(Activity context, String userId, String message, UpdateListener callback) {
		this.context = context;
		this.userId = userId;
		this.message = message;
		this.callback = callback;		
	}
}
