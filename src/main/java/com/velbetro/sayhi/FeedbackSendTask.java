/*
 * Sends a tracking request for a user and timestamp and reports the resulting error code to an
 * optional callback. When ChatService.retryWithCode accepts that code and the user id is a system
 * sender, it may record a support feedback message for that user. A timestamp kept under sendSp in
 * the srxRmt preferences spaces these messages at least 12 hours apart.
 */
package com.velbetro.sayhi;

import app.billing.AppUtil;
import app.request.TrackingRequest;

import live.brainbattle.R;

final class FeedbackSendTask implements Runnable {
    final ChatService taskOwner;
    final ITaskCallback callback;
    final String contact;
    final String name;
    final String userId;
    final long timestamp;

    @Override
    public final void run() {
        try {
            TrackingRequest feedback24HRequest;
            if (AppUtil.isSystemSenderId(this.userId)) {
                feedback24HRequest = new TrackingRequest(this.taskOwner.context, this.userId, this.name, this.contact, this.timestamp);
            } else {
                feedback24HRequest = new TrackingRequest(this.taskOwner.context, this.userId, this.name, this.contact, this.timestamp);
            }
            // The request runs with 20000 as its argument, and the error code it returns drives
            // every later step.
            int errorCode = feedback24HRequest.execute(20000);
            if (ChatService.retryWithCode(this.taskOwner, errorCode, this.userId, this.timestamp)) {
                if (AppUtil.isSystemSenderId(this.userId)) {
                    long nowMs = System.currentTimeMillis();
                    // remind at most once every 12 hours
                    if (nowMs - this.taskOwner.context.getSharedPreferences("srxRmt", 0).getLong("sendSp", 0L) > 43200000L) {
                        ChatService.resultNotifier.recordMessage(this.userId, nowMs, this.taskOwner.context.getString(R.string.support_msg_feedback));
                    }
                    try {
                        // The timestamp is saved even when no message was recorded. The 12-hour
                        // window therefore restarts on every accepted code: with codes arriving
                        // every 6 hours, the message is recorded only once.
                        this.taskOwner.context.getSharedPreferences("srxRmt", 0).edit().putLong("sendSp", nowMs).apply();
                    } catch (Exception e) {
                    }
                }
            }
            // The callback is optional and receives null as its second argument.
            if (this.callback != null) {
                this.callback.onTaskResult(errorCode, null);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    FeedbackSendTask(long timestamp, ITaskCallback callback, ChatService taskOwner, String userId, String name, String contact, boolean isError) {
        this.taskOwner = taskOwner;
        this.userId = userId;
        this.name = name;
        this.contact = contact;
        this.timestamp = timestamp;
        this.callback = callback;
    }
}
