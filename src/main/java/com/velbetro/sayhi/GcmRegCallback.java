/*
 * Defers uploading a registration id: when run, it queues a GcmRegTask carrying this id and
 * context on ChatService.executor.
 */
package com.velbetro.sayhi;

import android.content.Context;

import app.call.ui.PendingTask;

final class GcmRegCallback implements PendingTask {

  final String regId;
  final Context context;

  GcmRegCallback(String regId, Context context) {
    this.regId = regId;
    this.context = context;
  }

  @Override
  public void run() {
    ChatService.executor.execute(new GcmRegTask(this));
  }
}
