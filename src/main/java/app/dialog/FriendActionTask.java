/*
 * Runs on the UI thread after ContactListDialog's friend-removal request and maps the result code
 * to a toast. Code 0 shows success and, when the captured activity is ProfileOthersNewActivity,
 * resets its chat button. Codes 19235 and 103 show network messages. Anything else shows a short
 * toast with "ERROR:" and the code.
 */
package app.dialog;

import android.app.Activity;

import app.billing.ActivityNavigator;
import app.billing.AppUtil;

import com.velbetro.sayhi.profile.ProfileOthersNewActivity;

import live.brainbattle.R;

public final class FriendActionTask implements Runnable {

    public final ContactListDialog callback;
    public final int code;
    public final Activity activity;

    public FriendActionTask(ContactListDialog dialog, int code, Activity a) {
        this.callback = dialog;
        this.code = code;
        this.activity = a;
    }


    @Override
    public final void run() {
        ContactListDialog dialog = callback;
        int code = this.code;
        // Only this captured activity is tested for the profile type; toasts always use the
        // dialog's own activity.
        Activity act = activity;

        if (code == 0) {
            AppUtil.showLongToast(dialog.getActivity(), R.string.action_succeed);
            if (act instanceof ProfileOthersNewActivity) {
                ProfileOthersNewActivity.resetChatButton((ProfileOthersNewActivity) act);
            }
        } else if (code == 19235) {
            AppUtil.showLongToast(dialog.getActivity(), R.string.error_network_not_available);
        } else if (code == 103) {
            AppUtil.showLongToast(dialog.getActivity(), R.string.error_not_connected);
        } else {
            // Unlike the other codes, this case uses a short toast; code 5 shows "ERROR:5".
            AppUtil.showShortToast(dialog.getActivity(), "ERROR:" + code);
        }
    }
}
