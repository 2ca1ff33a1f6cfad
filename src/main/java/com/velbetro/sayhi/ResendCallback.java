/*
 * Callback that ResendTask passes to owner.reconnect. It ignores the code and string it receives
 * and acts on the result code of the stored resend request instead.
 */
package com.velbetro.sayhi;

import android.os.RemoteException;

import app.buddy.BuddyStore;
import app.request.BaseRequest;

final class ResendCallback extends ITaskCallback.Stub {

  final ResendTask task;
  final BaseRequest request;

  ResendCallback(ResendTask task, BaseRequest request) {
    this.task = task;
    this.request = request;
  }

  @Override
  public void onTaskResult(int resultCode, String result) throws RemoteException {

    final int resultCode2 = request.getResultCode();
    // Code 555 marks the message delivered and broadcasts the code with the JSON "d" value as
    // text; failures there are only printed. Any other code goes to retryWithCode.
    if (resultCode2 == 555) {
      try {
        BuddyStore.markDelivered(ChatService.getResolver(task.owner), task.targetHiNo, task.timestamp);
        long value = request.json.getLong("d");
        ChatService.resultNotifier.broadcastErrorCode(resultCode2, "" + value);
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
       ChatService.retryWithCode(task.owner, resultCode2,  task.targetHiNo, task.timestamp);
    }


  }


}
