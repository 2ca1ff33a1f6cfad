/*
 * Sends an add-buddy request on whichever thread runs it, then applies the result to local buddy
 * state. Codes 0 and 126 both parse the contact from the response, set the latest sequence from
 * "pp" and "ts" when "pp" is present, and refresh the buddy. Code 0 also stores the "jj" scores in
 * ChatService and runs IMWrapper on their type bits before reporting. Codes 121, 122 and all
 * others only broadcast an error through ChatService.resultNotifier.
 */
package com.velbetro.sayhi;

import android.content.Context;

import app.api.request.AbRequest;
import app.buddy.AppPrefs;
import app.buddy.BuddyStore;
import app.buddy.MessageProtocol;
import app.chat.Contact;
import app.request.BaseRequest;
import logging.Logger;

/**
 * Works like AddBuddyTask, but sends an AbRequest with the force and quiet flags and also
 * handles code 126. The callback hears only of success, and it receives the raw response JSON.
 */
final class AddBuddyCallTask implements Runnable {
  /**
   * Optional; when null nothing is reported. Any exception the callback throws is swallowed, so it
   * never reaches the outer log handler.
   */
  final ITaskCallback callback;
  final Context context;
  final String userId;
  final String message;
  final boolean forceFlag;
  final boolean quietFlag;
  @Override
  public final void run() {
    try {
      BaseRequest req = null;
      req = new AbRequest(context, userId, message, forceFlag, quietFlag);
      int errorCode = req.execute();
      switch (errorCode) {
      case 0:
        Contact contact = null;
        try {
          contact = Contact.fromJson(req.response);
        } catch (Exception e) {
          Logger.error("IRequest", "ERROR in AddBuddyReq!!!", e);
        }
        if (req.response.has("pp")) {
          BuddyStore.updateLatestSeq(req.response.getInt("pp"), req.response.getLong("ts"));
        }
        BuddyStore.refreshBuddy(context.getContentResolver(), contact);
        ChatService.userScores = req.response.getLong("jj");
        // errorCode is reused to hold the type bits taken from the scores. When
        // IMWrapper.handleErrorCode returns true for them, the dialog record is stamped with the
        // current time and the same bits become the sync key.
        errorCode = MessageProtocol.extractTypeBits(ChatService.userScores);
        if (IMWrapper.handleErrorCode(context, errorCode)) {
          BuddyStore.updateDialogRecord(context, contact, 0, System.currentTimeMillis());
          AppPrefs.setSyncKey(context, errorCode);
        }
        if (callback != null) {
          try {
            callback.onTaskResult(0, req.response.toString());
          } catch (Exception ignored) {
          }
        }
        break;
      case 126:
        Contact c = null;
        try {
          c = Contact.fromJson(req.response);
        } catch (Exception e) {
          Logger.error("IRequest", "ERROR in AddBuddyReq!!!", e);
        }
        if (req.response.has("pp")) {
          BuddyStore.updateLatestSeq(req.response.getInt("pp"), req.response.getLong("ts"));
        }
        BuddyStore.refreshBuddy(context.getContentResolver(), c);
        // Code 126 passes the fixed value -2 instead of bits from scores, and leaves scores, the
        // dialog record and the callback untouched.
        IMWrapper.handleErrorCode(context, -2);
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
      // An exception from the request, the response lookups or the store calls ends the task with
      // only a log entry; no error is broadcast.
      Logger.exception("IMWrap", e);
    }
  }

  AddBuddyCallTask(Context context, final String userId, final String message, boolean forceFlag, boolean quietFlag, ITaskCallback.Stub callback) {
    this.context = context;
    this.userId = userId;
    this.message = message;
    this.forceFlag = forceFlag;
    this.quietFlag = quietFlag;
    this.callback = callback;
  }
}
