package app.call.ui;

import com.facebook.login.LoginResult;

/**
 * Receives the result of a successful Facebook login.
 */
public interface LoginListener {
    void onLoginSuccess(LoginResult result);
}
