/*
 * Performs one contact sync on an executor thread. run sends a GetContactsRequest in full or delta
 * mode and saves the returned contacts through BuddyStore. It stores the "j" number in
 * ChatService.userScores and its extracted type in AppPrefs, then adds keys whose "st" status is 3
 * to BitmapCache.haveMe and saves that set. The full path and the failure branches finish inside
 * run, while the delta path finishes in the ListCallback given to IMWrapper.fetchBuddyListByNos.
 * Finishing means reporting a code to the listener and clearing the manager's running flag, so
 * that startSync accepts the next call.
 */
package app.billing;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.buddy.AppPrefs;
import app.buddy.BuddyStore;
import app.buddy.MessageProtocol;
import app.call.ui.ListCallback;
import app.call.ui.UpdateListener;
import app.chat.BitmapCache;
import app.chat.Contact;
import app.request.GetContactsRequest;
import com.velbetro.sayhi.ChatService;
import com.velbetro.sayhi.IMWrapper;

final class BuddySyncTask implements Runnable {
    final Context context;
    final boolean fullSync;
    final UpdateListener callback;
    final BuddySyncManager manager;

    @Override
    public final void run() {
        try {
            GetContactsRequest request = new GetContactsRequest(this.context, this.fullSync, ChatService.myHiNo);
            // Full and delta requests expose their outcome through different getters, and only 0
            // leads on to reading the response.
            int resultCode = this.fullSync ? request.getFullResultCode() : request.getResultCode();
            // Filled in server order from "l" or "d". The "st" loop below reads it by the same
            // index, so the two arrays must line up.
            ArrayList<String> keys = new ArrayList<>();
            
            if (resultCode == 0) {
                JSONObject response = request.response;
                if (this.fullSync) {
                    JSONArray list = response.getJSONArray("l");
                    int count = list.length();
                    for (int i = 0; i < count; i++) {
                        keys.add(list.getString(i));
                    }
                    ArrayList<Contact> contacts = request.getContacts();
                    int size = contacts.size();
                    // One timestamp is taken before the loop, so every contact's dialog record
                    // gets the same time.
                    long now = System.currentTimeMillis();
                    for (int i = 0; i < size; i++) {
                        Contact contact = contacts.get(i);
                        BuddyStore.refreshBuddy(this.context.getContentResolver(), contact);
                        BuddyStore.updateDialogRecord(this.context, contact, 0, now);
                    }
                    // A missing "j" throws here, after all contacts are already stored, and the
                    // outer catch then reports 195.
                    long typeBits = response.getLong("j");
                    ChatService.userScores = typeBits;
                    int type = MessageProtocol.extractTypeBits(typeBits);
                    AppPrefs.setSyncKey(this.context, type);
                    
                    // The listener is called while running is still true, so a startSync made from
                    // inside onUpdate returns without starting. The pending task runs next, and
                    // the flag is cleared last.
                    if (this.callback != null) {
                        this.callback.onUpdate(resultCode, null);
                    }
                    if (BuddySyncManager.getCallback(this.manager) != null) {
                        BuddySyncManager.getCallback(this.manager).run();
                        BuddySyncManager.clearCallback(this.manager);
                    }
                    BuddySyncManager.resetRunning(this.manager);
                } else {
                    JSONArray deltaList;
                    ContentResolver resolver = this.context.getContentResolver();
                    final ArrayList<String> idsToFetch = new ArrayList<>();
                    final HashMap<String, Contact> map = new HashMap<>();
                    
                    // Ids already in the local store go into map under their hiNo, and unknown ids
                    // are queued for a remote fetch. Without "d", both lists stay empty and keys
                    // gets nothing.
                    if (response.has("d")) {
                        deltaList = response.getJSONArray("d");
                        int count = deltaList.length();
                        for (int i = 0; i < count; i++) {
                            String id = deltaList.getString(i);
                            keys.add(id);
                            Contact contact = BuddyStore.loadBuddy(resolver, id);
                            if (contact == null) {
                                idsToFetch.add(id);
                            } else {
                                map.put(contact.hiNo, contact);
                            }
                        }
                    }
                    
                    // The fetch is issued even when idsToFetch is empty. Everything after it on
                    // the delta path, including clearing running, happens in onListLoaded.
                    IMWrapper.fetchBuddyListByNos(this.context, idsToFetch, new ListCallback() {
                        @Override
                        public final void onListLoaded(final int res, ArrayList list) {
                            try {
                                if (res == 0) {
                                    long time = System.currentTimeMillis();
                                    int c = list.size();
                                    for (int j = 0; j < c; j++) {
                                        Contact contact = (Contact) list.get(j);
                                        map.put(contact.hiNo, contact);
                                    }
                                    // Dialog records are updated for every delta key in "d" order,
                                    // with the contact looked up in map, whether it came from the
                                    // store or from the fetch.
                                    c = keys.size();
                                    for (int j = 0; j < c; j++) {
                                        BuddyStore.updateDialogRecord(BuddySyncTask.this.context, map.get(keys.get(j)), 0, time);
                                    }
                                    long bits = response.getLong("j");
                                    ChatService.userScores = bits;
                                    int type = MessageProtocol.extractTypeBits(bits);
                                    AppPrefs.setSyncKey(BuddySyncTask.this.context, type);
                                } else {
                                    Log.e("ContactsWrap", "error fetchBuddylist:" + res);
                                }

                                if (BuddySyncTask.this.callback != null) {
                                    BuddySyncTask.this.callback.onUpdate(res, null);
                                }
                                // Unlike the full path, running is cleared here before the pending
                                // task runs.
                                BuddySyncManager.resetRunning(BuddySyncTask.this.manager);
                                if (BuddySyncManager.getCallback(BuddySyncTask.this.manager) != null) {
                                    BuddySyncManager.getCallback(BuddySyncTask.this.manager).run();
                                    BuddySyncManager.clearCallback(BuddySyncTask.this.manager);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (BuddySyncTask.this.callback != null) {
                                    BuddySyncTask.this.callback.onUpdate(195, null);
                                }
                                BuddySyncManager.resetRunning(BuddySyncTask.this.manager);
                            }
                        }
                    }, true);
                }
                
                // "st" is matched to keys by index, and status 3 marks a key for haveMe. If "st"
                // is longer than keys, get throws, and the error is only logged.
                try {
                JSONArray statusList = request.response.getJSONArray("st");
                int len = statusList.length();
                for (int i = 0; i < len; i++) {
                    if (statusList.getInt(i) == 3) {
                        BitmapCache.haveMe.add(keys.get(i));
                    }
                }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Nothing here removes entries from haveMe, so the saved JSON array holds the
                // whole set. An empty set writes nothing and leaves the earlier "haveME" value in
                // place; apply saves asynchronously.
                if (BitmapCache.haveMe.size() > 0) {
                    SharedPreferences sp = this.context.getSharedPreferences("rxs", Context.MODE_PRIVATE);
                    JSONArray jsonArray = new JSONArray();
                    for (String s : BitmapCache.haveMe) {
                        jsonArray.put(s);
                    }
                    sp.edit().putString("haveME", jsonArray.toString()).apply();
                }
            } else {
                // Report the failure and let later syncs start again
                if (this.callback != null) {
                    this.callback.onUpdate(resultCode, null);
                }
                BuddySyncManager.resetRunning(this.manager);
            }
        } catch (Exception e) {
            // Any exception from the request, from a JSON read such as a missing "l", or from the
            // store calls lands here, reports 195 and clears running.
            e.printStackTrace();
            if (this.callback != null) {
                this.callback.onUpdate(195, null);
            }
            BuddySyncManager.resetRunning(this.manager);
        }
    }

    BuddySyncTask(BuddySyncManager manager, Context context, boolean fullSync, UpdateListener callback) {
        this.manager = manager;
        this.context = context;
        this.fullSync = fullSync;
        this.callback = callback;
    }
}
