/*
 * Item click handler for the message options list that forwards the tapped row index, together
 * with the dialog, message, activity and permission host captured at construction, to
 * MessageItemDialog.performAction, which does the work for that index.
 */
package app.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import app.billing.PermissionRequester;
import app.chat.Contact;

public final class MessageItemClickListener implements AdapterView.OnItemClickListener {

    public final MessageItemDialog dialog;
    public final Contact message;
    public final Activity activity;
    public final PermissionRequester host;

    public MessageItemClickListener(MessageItemDialog dialog, Contact message, Activity activity, PermissionRequester host) {
        this.dialog = dialog;
        this.message = message;
        this.activity = activity;
        this.host = host;
    }

    @Override
    public final void onItemClick(AdapterView parent, View v, int pos, long id) {
        MessageItemDialog.performAction(dialog, message, activity, host, pos);
    }

}
