/*
 * When run, reports result 0 with a null string to its ITaskCallback; any exception from that call
 * is logged under ServStub, not rethrown.
 */
package com.velbetro.sayhi;

import logging.Logger;
import app.call.ui.PendingTask;

final class ReconnectCallback implements PendingTask {

  final ITaskCallback callback;

  ReconnectCallback(ITaskCallback callback) {
    this.callback = callback;
  }

  @Override
  public void run() {
    try {
      callback.onTaskResult(0, null);
    } catch (Exception e) {
      Logger.logError("ServStub", e);
    }
  }
}
