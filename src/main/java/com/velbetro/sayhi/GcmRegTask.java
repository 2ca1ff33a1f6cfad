/*
 * Sends the held registration id to the server through an AccountRequest, and saves it locally
 * with RegistrationStore only if the request succeeds.
 */
package com.velbetro.sayhi;

import app.billing.RegistrationStore;
import app.request.AccountRequest;
import app.request.BaseRequest;

final class GcmRegTask implements Runnable {

  final GcmRegCallback callback;

  GcmRegTask(GcmRegCallback callback) {
    this.callback = callback;
  }

  @Override
  public void run() {
    final BaseRequest r = new AccountRequest(callback.regId);
    // Only result code 0 counts as success; for any other code nothing is stored.
    if (r.getResultCode() == 0) {
      RegistrationStore.storeRegistrationId(callback.context, callback.regId);
    }
  }
}
