/*
 * On each click, reports the click to the owning button, then asks it for a new share dialog and
 * shows it.
 */
package app.sharebutton;

import android.view.View;

import app.common.DialogBase;

final class ButtonClickListener implements View.OnClickListener {
    final AbstractShareButton owner;

    ButtonClickListener(AbstractShareButton button) {
        owner = button;
    }

    @Override
    public final void onClick(View v) {
        owner.notifyClick(v);
        DialogBase dialog = owner.createShareDialog();
        dialog.show();
    }
}
