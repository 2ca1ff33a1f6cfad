package upload;

import android.app.Activity;

import app.billing.AppUtil;
import app.call.ui.UpdateListener;

import live.brainbattle.R;

/**
 * Result of uploading the user's own avatar. A failed upload is shown as a toast; a finished one
 * is announced by the chat service ("10.avtard").
 */
public final class AvatarUploadCallback implements UpdateListener {

    private final Activity activity;

    public AvatarUploadCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onUpdate(int code, Object data) {
        if (code != 0) {
            AppUtil.showLongToast(activity, R.string.error_try_later);
        }
    }
}
