/*
 * Runnable for the UI thread that adds a text as an outgoing message to the current peer, and
 * skips it when there is no peer or the peer has no hiNo.
 */
package app.call.ui;

import app.chat.Contact;

final class AppendMessageTask implements Runnable {
    private final ChatPanelBase panel;
    private final String text;

    AppendMessageTask(ChatPanelBase panel, String text) {
        this.panel = panel;
        this.text = text;
    }

    @Override
    public void run() {
        try {
            // currentPeer is read once into a local, so both checks and the append use the same
            // contact even if the field changes meanwhile.
            Contact contact = panel.currentPeer;
            if (contact != null) {
                if (contact.hiNo != null) {
                    panel.appendMessage(contact, text, true);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
