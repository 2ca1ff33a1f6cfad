/*
 * Listener that ignores every update, for calls that need a callback.
 */
package app.chat;

import app.call.ui.UpdateListener;

final class NoOpUpdateListener implements UpdateListener {
    @Override
    public void onUpdate(int what, Object b) {
    }
}
