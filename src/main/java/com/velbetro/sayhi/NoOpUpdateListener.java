/*
 * UpdateListener whose onUpdate ignores every code and result.
 */
package com.velbetro.sayhi;

import app.call.ui.UpdateListener;

final class NoOpUpdateListener implements UpdateListener {

  @Override
  public void onUpdate(int code, Object result) {

  }
}
