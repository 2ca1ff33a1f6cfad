/*
 * Runs on the UI thread after an add-buddy request from ContactListDialog and turns the result
 * code into a long toast on the dialog's activity. Code 0 reports success. Codes 19235 and 103 map
 * to network messages. Code 121 shows the message that came with the result, and any other code
 * shows "ERROR:" followed by the number.
 */
package app.dialog;

import app.billing.AppUtil;

import live.brainbattle.R;

public final class AddFriendTask implements Runnable {

    /**
     * Gives access to the ContactListDialog, whose activity is the toast's context.
     */
    public final FriendAddCallback callback;
    public final int code;
    public final String message;


    public AddFriendTask(FriendAddCallback dialog, int code, String s) {
        this.callback = dialog;
        this.code = code;
        this.message = s;
    }

    @Override
    public final void run() {
        FriendAddCallback dialog = callback;
        int code = this.code;
        String s = message;
        try {
            if (code == 0) {
                AppUtil.showLongToast(dialog.dialog.getActivity(), R.string.add_to_friend_list_succeed);
            } else if (code == 19235) {
                AppUtil.showLongToast(dialog.dialog.getActivity(), R.string.error_network_not_available);
            } else if (code == 103) {
                AppUtil.showLongToast(dialog.dialog.getActivity(), R.string.error_not_connected);
            } else if (code == 121) {
                // With code 121 and a null message, no toast is shown at all.
                if (s != null) {
                    AppUtil.showLongToast(dialog.dialog.getActivity(), s);
                }
            } else {
                // For example, code 7 shows "ERROR:7".
                AppUtil.showLongToast(dialog.dialog.getActivity(), "ERROR:" + code);
            }
        } catch (Exception e) {
            // Any exception from building the toast is only printed, so the posted task never
            // throws on the UI thread.
            e.printStackTrace();
        }
    }
}
