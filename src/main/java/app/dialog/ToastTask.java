/*
 * Posted by ItemUpdateCallback on the UI thread after an unblock sync. On code 0 it flips the
 * dialog's block flag, if there is one, and shows a success toast. On any other code it shows the
 * payload only when it is a String and otherwise stays silent. Exceptions are swallowed.
 */
package app.dialog;

import app.billing.AppUtil;

import live.brainbattle.R;

public final class ToastTask implements Runnable {

    public final ContactListDialog action;
    public final int type;
    public final Object payload;

    @Override
    public final void run() {
        ContactListDialog dialog = action;
        int code = type;
        Object o = payload;
        try {
            if (code == 0) {
                // The flag is toggled rather than set, so active true becomes false after the
                // unblock completes.
                if (dialog.getBlockState() != null) {
                    if (dialog.getBlockState().isActive()) {
                        dialog.getBlockState().setActive(false);
                    } else {
                        dialog.getBlockState().setActive(true);
                    }
                }
                AppUtil.showLongToast(dialog.getActivity(), R.string.action_succeed);
            } else if (o != null && o instanceof String) {
                AppUtil.showLongToast(dialog.getActivity(), (String) o);
            }
        } catch (Exception ignore) {
        }
    }

    public ToastTask(ContactListDialog dialog, int type, Object msg) {
        this.action = dialog;
        this.type = type;
        this.payload = msg;
    }
}
