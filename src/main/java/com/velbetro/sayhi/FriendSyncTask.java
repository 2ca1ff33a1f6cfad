/*
 * Resolves a set of friend ids into contacts on whichever thread runs it, then reports through the
 * list callback. A successful lookup caches each contact, refreshes its stored buddy and dialog
 * rows, and appends it to the supplied list before the callback fires. A failed lookup passes the
 * request's nonzero code and leaves the list untouched.
 */
package com.velbetro.sayhi;

import android.content.ContentResolver;
import android.content.Context;

import app.buddy.BuddyStore;
import app.call.ui.ListCallback;
import app.chat.Contact;
import app.request.ApiJsonRequest;
import app.request.IdSetRequest;

import java.util.ArrayList;
import java.util.HashSet;

/** @noinspection ALL*/
final class FriendSyncTask implements Runnable {
    final HashSet friendIds;
    final Context context;
    /**
     * The caller owns this list, and contacts are appended to it without clearing it, so earlier
     * entries stay.
     */
    final ArrayList friends;
    final ListCallback callback;

    FriendSyncTask(HashSet friendIds, Context context, ArrayList friends, ListCallback callback) {
        this.friendIds = friendIds;
        this.context = context;
        this.friends = friends;
        this.callback = callback;
    }

    @Override
    public final void run() {
        ApiJsonRequest<Contact> idSetRequest = new IdSetRequest(friendIds);
        int rt = idSetRequest.execute();
        // Zero from execute means success; any other value is forwarded to the callback as the
        // result code.
        if(rt == 0){

            ArrayList<Contact> contactArrayList = idSetRequest.getResults();
            ContentResolver resolver = this.context.getContentResolver();

            for (Contact contact : contactArrayList) {
                ChatService.userCache.put(contact.hiNo, contact);
                BuddyStore.refreshBuddy(resolver, contact);
                // The dialog record gets -1 and the current time for each contact that arrives.
                BuddyStore.updateDialogRecord(this.context, contact, -1, System.currentTimeMillis());
                this.friends.add(contact);
            }

            try {
                // Exceptions thrown by the callback are swallowed on both paths.
                this.callback.onListLoaded(0, this.friends);
            } catch (Exception e) {
            }

        }else{
            try {
                this.callback.onListLoaded(rt, this.friends);
            } catch (Exception e) {
            }
        }
    }
}
