/*
 * Routes a click by action: 0 dismisses target as an AlertDialog, and any other value hands the
 * view to SetupHandler.handleClick. target must therefore be an AlertDialog or a SetupHandler to
 * match the action given.
 */
package app.dialog;

import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.setup.SetupHandler;

public final class DialogClickListener implements View.OnClickListener {

    public final KeyEvent.Callback target;
    public final int action;

    public DialogClickListener(KeyEvent.Callback target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                ((AlertDialog) target).dismiss();
                break;
            default:
                SetupHandler.handleClick((SetupHandler) target, v);
                break;
        }
    }
}
