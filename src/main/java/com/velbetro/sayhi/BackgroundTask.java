/*
 * Runs one of four jobs, picked by taskType, and casts target to the type that job needs. 0 checks
 * the network and chat session for a ChatService, 1 reloads a ChatActivity's avatar, and 2 reads
 * an EventHandler's sync key. Any other value logs the user out through an Activity. The casts sit
 * outside the try blocks, so a target of the wrong type throws ClassCastException out of run().
 */
package com.velbetro.sayhi;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import live.brainbattle.TrackingInstant;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import app.billing.AppUtil;
import app.buddy.AppPrefs;
import app.buddy.BuddyStore;
import app.request.GiftListRequest;
import theme.ThemeHelper;

public final class BackgroundTask implements Runnable {

    /**
     * Only 0, 1 and 2 name specific jobs; every other value selects the logout branch.
     */
    public final int taskType;
    /**
     * Its runtime type must match what the chosen taskType casts to.
     */
    public final Object target;

    public final void run() {
        switch (taskType) {
            case 0:
                ChatService chatService = (ChatService) target;
                try {
                    // With no network the check is deferred by posting message 1 after 20 s.
                    // Message 1 is the code WeakChatHandler turns into a new BackgroundTask(0), so
                    // the check repeats until a connection exists.
                    if (AppUtil.isNetworkConnected(chatService.context)) {
                        // A live session hands the work to UiActionRunnable code 2 on the
                        // executor, while no session calls reconnect directly on this thread.
                        if (TrackingInstant.hasSession()) {
                            ChatService.executor.execute(new UiActionRunnable(2, chatService));
                        } else {
                            chatService.reconnect(null);
                        }
                    } else {
                        // try again in 20 seconds
                        chatService.chatHandler.sendEmptyMessageDelayed(1, 20000);
                    }
                } catch (Exception e) {
                    Log.e("ServStub", "ERROR in handleMessage");
                    e.printStackTrace();
                }
                return;
            case 1:
                ChatActivity.reloadAvatar((ChatActivity) target);
                return;
            case 2:
                EventHandler eventHandler = (EventHandler) target;

                try {
                    // A key of -1 makes this thread wait 8 s before the key is read a second time.
                    long syncKey = AppPrefs.getSyncKey(eventHandler.context);

                    if (syncKey == -1) {
                        Thread.sleep(8000);
                    }

                    AppPrefs.getSyncKey(eventHandler.context);


                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return;
            default:
                // The logout branch runs only when IMWrapper has an instance. It clears
                // notifications, stored prefs, recent records, the shared gift list and the theme
                // state, signs out of Google and then finishes the activity on the UI thread.
                Activity fragmentActivity = (Activity) target;
                if (IMWrapper.getInstance() != null) {
                    NotificationManager notificationManager = (NotificationManager) fragmentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancelAll();
                    notificationManager.cancelAll();
                    IMWrapper.getMyHiNo();
                    // Read before AppPrefs.logout runs, so the check below sees the level that was
                    // stored before logout; level 2 also gets a Facebook logout.
                    int memberLevel = AppPrefs.getStoredLevel(fragmentActivity);
                    AppPrefs.logout(fragmentActivity);
                    BuddyStore.deleteRecentRecords(fragmentActivity, null);
                    GiftListRequest.gifts.clear();
                    ThemeHelper.reset();
                    if (memberLevel == 2) {
                        // A failing Facebook logout is printed and does not stop the Google
                        // sign-out or the finish.
                        try {
                            LoginManager.getInstance().logOut();
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                    // Google sign-out is requested on every logout, whatever the level; signOut
                    // returns a Task that is not awaited before the activity is finished.
                    GoogleSignInClient signInClient = GoogleSignIn.getClient(fragmentActivity, GoogleSignInOptions.DEFAULT_SIGN_IN);
                    signInClient.signOut();
                    fragmentActivity.runOnUiThread(new FinishActivityRunnable(fragmentActivity));
                } else {
                    // Without an IMWrapper instance nothing is cleared, and only ResetRunnable
                    // runs on the UI thread.
                    fragmentActivity.runOnUiThread(new ResetRunnable());
                }
        }
    }

    public BackgroundTask(int taskType, Object target) {
        this.taskType = taskType;
        this.target = target;
    }
}
