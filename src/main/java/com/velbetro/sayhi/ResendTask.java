/*
 * Resends one stored message, found by target hiNo and timestamp, through
 * AvatarHelper.retrieveMsgByTs, then acts on the returned request's result code.
 */
package com.velbetro.sayhi;

import android.util.Log;

import app.call.AvatarHelper;
import logging.Logger;
import app.request.BaseRequest;

final class ResendTask implements Runnable {

  final ChatService owner;
  final String targetHiNo;
  final long timestamp;
  final boolean forceRetry;

  ResendTask(ChatService owner, String targetHiNo, long timestamp, boolean forceRetry) {

    this.owner = owner;
    this.targetHiNo = targetHiNo;
    this.timestamp = timestamp;
    this.forceRetry = forceRetry;

  }

  @Override
  public void run() {
    BaseRequest r = AvatarHelper.retrieveMsgByTs(owner.context, ChatService.myHiNo, ChatService.getResolver(owner), targetHiNo, timestamp, forceRetry);
    // A null request is only logged; nothing is retried.
    if (r == null) {
      Log.e("ServStub", "in resend: IRequestLine shouldn't be null here!!!");
    } else {
      int resultCode = r.getResultCode();
      // Code 44 calls owner.reconnect with a ResendCallback that later rechecks this same request;
      // exceptions from reconnect are only logged. Any other code, including 0, goes straight to
      // ChatService.retryWithCode.
      if (resultCode == 44) {
        try {
          owner.reconnect(new ResendCallback(this, r));
        } catch (Exception e) {
          Logger.logError("ServStub", e);
        }
      } else {
        ChatService.retryWithCode(owner, resultCode,  targetHiNo, timestamp);
      }
    }
  }
}
