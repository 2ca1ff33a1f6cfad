/*
 * A dialog click handler that logs the user out through the given LoginManager, whichever button
 * was pressed.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.facebook.login.LoginManager;

public final class LoginCancelListener implements DialogInterface.OnClickListener {
    public final LoginManager loginManager;

    public LoginCancelListener(LoginManager loginManager) {
        this.loginManager = loginManager;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        loginManager.logOut();
    }
}
