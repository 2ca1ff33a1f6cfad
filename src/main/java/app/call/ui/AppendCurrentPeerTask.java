/*
 * Runnable for the UI thread that adds a text as an outgoing message for the panel's current peer,
 * with no check for a missing peer.
 */
package app.call.ui;

final class AppendCurrentPeerTask implements Runnable {
    private final ChatPanelBase panel;
    private final String text;

    AppendCurrentPeerTask(ChatPanelBase panel, String text) {
        this.panel = panel;
        this.text = text;
    }

    @Override
    public void run() {
        try {
            // A null currentPeer throws inside appendMessage, and the catch only prints the stack
            // trace.
            panel.appendMessage(panel.currentPeer, text, true);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
