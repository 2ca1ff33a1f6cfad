package app.dialog;

import android.view.View;
import android.widget.AdapterView;

import app.chat.Contact;

/**
 * Item click listener that passes the contact and the clicked position
 * to the message item dialog.
 */
public final class ContactItemClickListener implements AdapterView.OnItemClickListener {

    public final MessageItemDialog messageItemDialog;
    public final Contact contact;

    public ContactItemClickListener(MessageItemDialog messageItemDialog, Contact contact) {
        this.messageItemDialog = messageItemDialog;
        this.contact = contact;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // position is the adapter position unchanged. The contact is the same for every item, and
        // view and id are ignored.
        MessageItemDialog.copyAll(this.messageItemDialog, this.contact, position);
    }
}
