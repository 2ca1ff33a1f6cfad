/*
 * Remote task callback that posts AddFriendDialogRunnable to the main thread with the result code
 * and the dialog it was created with.
 */
package com.velbetro.sayhi;

import android.os.RemoteException;

import androidx.appcompat.app.AlertDialog;

final class ChatDialogCallback extends ITaskCallback.Stub {

    final ChatActivity activity;
    final AlertDialog dialog;

    ChatDialogCallback(ChatActivity act, AlertDialog dialog) {
        this.activity = act;
        this.dialog = dialog;
    }

    @Override
    public final void onTaskResult(int code, String mesage) throws RemoteException {
        activity.runOnUiThread(new AddFriendDialogRunnable(this, code, dialog));
    }
}
