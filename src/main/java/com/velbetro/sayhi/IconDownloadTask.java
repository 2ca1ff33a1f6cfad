/*
 * Downloads one file from a CDN base URL and file name into a local path, marking the path in
 * ChatService.inProgressIds while it runs. Only a completed write reports result 0 with the path
 * to the callback; empty data or any exception ends the run without a callback.
 */
package com.velbetro.sayhi;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import logging.Logger;
import app.request.BinaryFetcher;

final class IconDownloadTask implements Runnable {

  final String path;
  final String baseUrl;
  final String fileName;
  final ITaskCallback callback;

  IconDownloadTask(String path, String baseUrl, String fileName, ITaskCallback callback) {
    this.path = path;
    this.baseUrl = baseUrl;
    this.fileName = fileName;
    this.callback = callback;
  }

  @Override
  public void run() {
    // The finally block below removes this mark on every exit, including the early return for
    // missing or empty data.
    ChatService.inProgressIds.add(path);

    try {
      final byte[] data = BinaryFetcher.fetchCdnBinary(baseUrl, fileName);

      final File file;
      if (data != null && data.length > 0) {
        file = new File(path);
      } else {
        Log.e("ServStub", "ERROR in get data is null!!!");
        return;
      }

      // An existing file is reused; FileOutputStream without append truncates it before the new
      // bytes are written.
      if (!file.exists()) {
        file.createNewFile();
      }
      FileOutputStream fos = new FileOutputStream(file);
      BufferedOutputStream bos = new BufferedOutputStream(fos);
      try {
        bos.write(data);
      } finally {
        bos.close();
      }

    } catch (final Exception e) {
      Logger.logError("ServStub", "ERROR in _fetchUserIcon", e);
      return;
    } finally {
      ChatService.inProgressIds.remove(path);
    }

    // Exceptions thrown by the callback are caught and ignored, so they cannot escape run.
    try {
      callback.onTaskResult(0, path);
    } catch (Exception e) {
    }
  }
}
