/*
 * Callback taking an integer result code and an untyped payload; CallbackTask treats code 0 as
 * success.
 */
package app.call.ui;

public interface UpdateListener {
    void onUpdate(int resultCode, Object payload);
}
