/*
 * Callback for the add-buddy request sent by ContactListDialog.loadAlias; it forwards the code and
 * message to AddFriendTask on the dialog activity's UI thread.
 */
package app.dialog;

import com.velbetro.sayhi.ITaskCallback;

final class FriendAddCallback extends ITaskCallback.Stub {
    final ContactListDialog dialog;

    FriendAddCallback(ContactListDialog contactListDialog) {
        dialog = contactListDialog;
    }

    @Override
    public final void onTaskResult(int code, final String s) {
        dialog.getActivity().runOnUiThread(
                new AddFriendTask(this, code, s)
        );
    }
}
