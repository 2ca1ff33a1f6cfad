/*
 * Runnable that runs one of two follow-up steps, chosen by kind. Kind 0 shows a result toast for
 * GifEncoderDialogFragment and then dismisses it. Any other kind hands code and activity to
 * SoloReceivingActivity.onCallResult. The constructor takes arguments in the order target, code,
 * activity, kind, not in field order.
 */
package app.renlarel;

import android.app.Activity;

import com.velbetro.sayhi.viewhelper.AnimListActivity;

import app.billing.AppUtil;

import live.aha.activity.SoloReceivingActivity;
import live.brainbattle.R;

public final class TaskRunnable implements Runnable {
    public final int kind; // 0: save result of GifEncoderDialogFragment, else: SoloReceivingActivity
    public final Object target; // GifEncoderDialogFragment or SoloReceivingActivity
    public final int code; // Result code or action code
    public final Activity activity;

    public TaskRunnable(Object target, int code, Activity activity, int kind) {
        this.kind = kind;
        this.target = target;
        this.code = code;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                {
                    androidx.fragment.app.DialogFragment fragment = (AnimListActivity.GifEncoderDialogFragment) target;
                    // Only 0 counts as saved; any other code, such as -2, shows the failure toast.
                    if (code == 0) {
                        AppUtil.showShortToast(activity, R.string.saved);
                    } else {
                        AppUtil.showShortToast(activity, R.string.msg_status_send_failed);
                    }
                    // Dismissed whichever toast was shown.
                    fragment.dismiss();
                    return;
                }
            default:
                SoloReceivingActivity.onCallResult((SoloReceivingActivity) target, code, activity);
                return;
        }
    }
}
