/*
 * Holds the arguments for sending a picture and, when run, queues a PhotoTask on
 * ChatService.executor that passes them to ChatService.sendPicture.
 */
package com.velbetro.sayhi;

import app.call.ui.PendingTask;

final class PhotoCallback implements PendingTask {

  final ChatService owner;
  final String path;
  final long timestamp;
  final String hiNo;

  PhotoCallback(ChatService owner, String path, long timestamp, String hiNo) {
    this.owner = owner;
    this.path = path;
    this.timestamp = timestamp;
    this.hiNo = hiNo;
  }

  @Override
  public void run() {
    ChatService.executor.execute(new PhotoTask(this));
  }
}
