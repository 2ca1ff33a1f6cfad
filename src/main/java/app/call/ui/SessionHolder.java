/*
 * Gives callers a ChatCursorAdapter through the single method getSession.
 */
package app.call.ui;

import app.recycler.ChatCursorAdapter;

public interface SessionHolder {
    ChatCursorAdapter getSession();
}
