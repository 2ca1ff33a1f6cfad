/*
 * Background task for a stamp message: ensures the stamp image exists in the app's private files,
 * then notifies the message sender with the event's timestamp, the contact and the chat id. The
 * local file is probed by opening it, and a missing file triggers a download first.
 */
package com.velbetro.sayhi;

import java.io.FileNotFoundException;
import java.io.InputStream;

import app.billing.AnimItem;
import app.billing.AppUtil;
import app.chat.Contact;
import app.chat.Event;
import logging.Logger;

public final class StampTask implements Runnable {
    public final EventHandler handler;
    public final String key;
    public final String localFile;
    public final Contact message;
    public final String chatId;
    public final Event entry;
    public final String remoteFile;

    public StampTask(EventHandler eventHandler, String str, String str2, Contact contact, String str3, Event event, String str4) {
        handler = eventHandler;
        key = str;
        localFile = str2;
        message = contact;
        chatId = str3;
        entry = event;
        remoteFile = str4;
    }

    @Override
    public final void run() {
        String s = key;
        String localFile = this.localFile;
        new AnimItem(handler.context, s);
        InputStream stream;
        try {
            // openFileInput serves only as an existence check; the stream is closed right away
            // below.
            stream = this.handler.context.openFileInput(localFile);
        } catch (FileNotFoundException notFound) {
            // the stamp isn't stored locally yet, download it first
            try {
                // The notification follows the download inside the same try, so a failed download
                // logs the error and skips it.
                AppUtil.downloadScaledImage(this.handler.context, this.remoteFile, this.localFile);
                this.handler.messageSender.notifyMessage(this.entry.getTimestamp(), this.message, this.chatId);
            } catch (Exception e2) {
                Logger.error("EvnHandler", "ERROR got stamp msg", e2);
            }
            return;
        }
        try {
            stream.close();
        } catch (Exception e) {
        }
        handler.messageSender.notifyMessage(entry.getTimestamp(), this.message, this.chatId);
    }
}
