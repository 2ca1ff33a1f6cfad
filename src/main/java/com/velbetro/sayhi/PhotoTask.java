/*
 * Runnable that forwards the owner, path, timestamp and hiNo held by its PhotoCallback to
 * ChatService.sendPicture.
 */
package com.velbetro.sayhi;

final class PhotoTask implements Runnable {

  final PhotoCallback callback;

  PhotoTask(PhotoCallback callback) {
    this.callback = callback;
  }

  @Override
  public void run() {
    ChatService.sendPicture(callback.owner, callback.path, callback.timestamp, callback.hiNo);
  }
}
