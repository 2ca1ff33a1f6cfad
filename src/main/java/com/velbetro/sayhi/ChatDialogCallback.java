package com.velbetro.sayhi;

import android.os.RemoteException;

import androidx.appcompat.app.AlertDialog;

/**
 * Forwards the task result from the binder thread to the UI thread, together with the dialog.
 */
final class ChatDialogCallback extends ITaskCallback.Stub {

    final ChatActivity chatActivity;
    final AlertDialog dialog;

    ChatDialogCallback(ChatActivity act, AlertDialog dialog) {
        this.chatActivity = act;
        this.dialog = dialog;
    }

    @Override
    public final void onTaskResult(int code, String mesage) throws RemoteException {
        chatActivity.runOnUiThread(new AddFriendDialogRunnable(this, code, dialog));
    }
}
