/*
 * Callback for the picture export that shows a "picture saved" long toast through the dialog's
 * activity, whatever the command or object passed in.
 */
package app.dialog;

import app.billing.AppUtil;
import app.call.ui.UpdateListener;

import live.brainbattle.R;

final class SavePicCallback implements UpdateListener{
    final MessageItemDialog dialog;

    SavePicCallback(MessageItemDialog hostDialog) {
        this.dialog = hostDialog;
    }

    @Override
    public final void onUpdate(int cmd, Object object) {
        AppUtil.showLongToast(MessageItemDialog.getActivity(dialog), R.string.pic_saved);
    }

}
