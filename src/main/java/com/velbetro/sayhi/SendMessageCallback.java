/*
 * Sends a chat message, translating it first when a target language is set. Without a language the
 * original text goes out directly; otherwise TranslateRequest.translate runs and its listener
 * chooses what to send, calling ChatService.sendRequest once per outcome.
 */
package com.velbetro.sayhi;

import app.api.request.TranslateRequest;
import app.buddy.BuddyStore;
import app.call.ui.PendingTask;
import app.call.ui.UpdateListener;

final class SendMessageCallback implements PendingTask {

  final long timestamp;
  final ITaskCallback callback;
  final ChatService owner;
  final String lang;
  final String hiNo;
  final String originalText;
  final boolean forceSend;

  SendMessageCallback(long timestamp, ITaskCallback callback, ChatService owner, String lang, String hiNo, String originalText, boolean forceSend) {
    this.timestamp = timestamp;
    this.callback = callback;
    this.owner = owner;
    this.lang = lang;
    this.hiNo = hiNo;
    this.originalText = originalText;
    this.forceSend = forceSend;

  }

  @Override
  public void run() {
    // A null and an empty language are treated alike: no translation is attempted.
    if (lang == null || lang.length() == 0) {
      ChatService.sendRequest(timestamp, callback, owner, hiNo, originalText, null, forceSend);
    } else {
      TranslateRequest.translate(owner.context, lang, originalText, new UpdateListener() {
        @Override
        public void onUpdate(int status, Object obj) {
          if (status == 0 ) {// success
            String text = (String)obj;
            // A translation is used only when non-empty and different from the original; it is
            // first saved against the timestamp with BuddyStore.markSentTm. If "hi" translates to
            // "hi", null is sent as the translation.
            if (text != null && text.length() > 0 && !text.equals(originalText)) {
              BuddyStore.markSentTm(timestamp, ChatService.getResolver(owner), hiNo, text);
              ChatService.sendRequest(timestamp, callback, owner, hiNo, originalText, text, forceSend);
            } else { // same
              ChatService.sendRequest(timestamp, callback, owner, hiNo, originalText, null, forceSend);
            }
          } else {// failed
            // A nonzero status means translation failed, but the original text is still sent.
            ChatService.sendRequest(timestamp, callback, owner, hiNo, originalText, null, forceSend);
          }
        }
      });
    }
  }
}
