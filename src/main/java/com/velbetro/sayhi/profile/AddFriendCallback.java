/*
 * Receives an add-friend task result through an AIDL callback stub and passes it, with the stored
 * activity and message, to AddFriendResultRunnable.
 */
package com.velbetro.sayhi.profile;

import android.app.Activity;
import android.os.RemoteException;

import com.velbetro.sayhi.ITaskCallback;

final class AddFriendCallback extends ITaskCallback.Stub {
    final ProfileOthersNewActivity profileActivity;
    final Activity activity;

    AddFriendCallback(ProfileOthersNewActivity profileActivity, Activity activity) {
        this.profileActivity = profileActivity;
        this.activity = activity;
    }

    @Override
    public final void onTaskResult(int resultCode, String message) throws RemoteException {

        // The stub may be called off the main thread, so all view work is posted to the profile
        // activity's UI thread here.
        profileActivity.runOnUiThread(
                new AddFriendResultRunnable(
                        AddFriendCallback.this,
                        resultCode,
                        activity,
                        message));
    }
}
