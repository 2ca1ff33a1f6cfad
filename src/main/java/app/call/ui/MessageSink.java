/*
 * Single-method receiver for one text message.
 */
package app.call.ui;

public interface MessageSink {
    void onMessage(String text);
}
