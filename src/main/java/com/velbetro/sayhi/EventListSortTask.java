/*
 * Sorts a batch of events by WsManager.TIME_ORDER and hands the sorted list to the service's event
 * handler.
 */
package com.velbetro.sayhi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.log.AppLog;

final class EventListSortTask implements Runnable {
    final ChatService appContext;
    final List events;

    @Override
    public final void run() {
        try {
            // Collections.sort reorders the given list in place, so the caller's list is changed
            // as well.
            Collections.sort(this.events, WsManager.TIME_ORDER);
            this.appContext.eventHandler.handleEvents(this.events);
        } catch (Exception e) {
            AppLog.error("ServStub", new StringBuilder("ERROR in _handleEvnetList!! eventListSize:").append(this.events.size()).toString(), e);
        }
    }

    EventListSortTask(ChatService appContext, ArrayList arrayList) {
        this.appContext = appContext;
        this.events = arrayList;
    }
}
