/*
 * Callback reporting that the item at an index, with its Contact, was chosen.
 */
package app.call.ui;

import app.chat.Contact;

public interface ItemCallback {
    void onItemSelected(int index, Contact item);
}
