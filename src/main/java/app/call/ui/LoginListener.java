package app.call.ui;

import com.facebook.login.LoginResult;

/**
 * Told of a Facebook login that returned an access token.
 */
public interface LoginListener {
    void onLoginSuccess(LoginResult result);
}
