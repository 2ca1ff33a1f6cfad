/*
 * Background task for a new-picture event: downloads the picture's "_s" variant to a local file,
 * then passes the event time, contact and picture id to the message sender.
 */
package com.velbetro.sayhi;

import app.buddy.CdnConfig;
import app.chat.Contact;
import logging.Logger;
import app.request.BinaryFetcher;

public final class NewPicTask implements Runnable {
    public final EventHandler handler;
    public final String picId;
    public final Contact picture;
    public final long timestamp;

    public NewPicTask(EventHandler eventHandler, String str, Contact contact, long j) {
        handler = eventHandler;
        picId = str;
        picture = contact;
        timestamp = j;
    }

    @Override
    public final void run() {
        EventHandler eventHandler = this.handler;
        String fstr = this.picId;
        Contact fbuddy = this.picture;
        long timestamp_ = timestamp;
        try {
            // The notification runs only after the download returns without throwing; any failure
            // is logged and no notification is sent.
            BinaryFetcher.downloadToFile(CdnConfig.fallbackBaseUrl, fstr + "_s", CdnConfig.s3SpUrl + fstr + "_s");
            eventHandler.messageSender.notifyPicture(timestamp_, fbuddy, fstr);
        } catch (Exception e) {
            Logger.error("EvnHandler", "ERROR recv EVENT_NEW_PIC", e);
            e.printStackTrace();
        }
    }
}
