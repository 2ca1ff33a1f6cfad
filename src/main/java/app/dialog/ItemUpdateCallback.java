/*
 * Receives the result of the unblock sync started by ContactListDialog and reposts the code and
 * payload as a ToastTask on the activity's UI thread.
 */
package app.dialog;

import app.call.ui.UpdateListener;

public final class ItemUpdateCallback implements UpdateListener {

    public final ContactListDialog callback;


    public ItemUpdateCallback(ContactListDialog dialog) {
        callback = dialog;
    }


    @Override
    public final void onUpdate(int code, Object o) {
        callback.getActivity().runOnUiThread(new ToastTask(callback, code, o));
    }
}
