/*
 * Long-press options dialog for one chat message. The constructor picks the list's click handler
 * by whether the contact is read-only, and onStart fills the list with option labels. Both onStart
 * and performAction read the selected row from the ChatCursorAdapter that the owning activity
 * exposes through SessionHolder, so that activity must implement SessionHolder. The index of the
 * tapped row selects one action: details, copy / save picture / add favourite, delete, or resend.
 * Each action dismisses the dialog, and any exception is logged rather than rethrown.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.HashMap;

import live.brainbattle.R;

import app.buddy.BuddyStore;
import app.buddy.CdnConfig;
import app.buddy.MessageProtocol;
import app.call.ui.SessionHolder;
import app.recycler.ChatCursorAdapter;
import app.chat.Contact;
import app.billing.AppUtil;
import app.billing.PermissionRequester;
import theme.ThemeHelper;

import com.velbetro.sayhi.IMWrapper;
import com.velbetro.sayhi.ChatService;
import com.velbetro.sayhi.viewhelper.SmileyPanel;

import log.Logger;

public final class MessageItemDialog extends Dialog {

    private final Activity activity;
    private final Contact message;
    private final ListView list;

    /**
     * The activity is kept as a field because onStart and performAction cast it to SessionHolder
     * to reach the message cursor.
     */
    public MessageItemDialog(Activity activity, final Contact message, PermissionRequester acr) {
        super(activity, R.style.dialog);
        this.activity = activity;
        AppUtil.setDialogDimAmount(this, 0.65f);
        this.message = message;
        final HashMap<String, Drawable> res = ThemeHelper.drawableMap;
        setContentView(R.layout.dialog_message_item);
        list = (ListView) findViewById(android.R.id.list);
        ThemeHelper.applyListSelector(list);
        // Read-only contacts get a different click handler, matching the single delete entry that
        // onStart shows for them.
        if (message != null && message.isReadOnly()){
            list.setOnItemClickListener(new ContactItemClickListener(this, message));
        }else{
            list.setOnItemClickListener(new MessageItemClickListener(this, message, activity, acr));
        }
    }


    /**
     * The row index pos must follow the order of the option arrays built in onStart: 0 details, 1
     * copy/save/favourite, 2 delete, 3 resend. Index 3 exists only in the failure array. Actions
     * apply to the cursor's currently selected row, not to pos.
     */
    public static void performAction(MessageItemDialog dialog, Contact message, Activity ctx, PermissionRequester acr, int pos){
        try {
            final ChatCursorAdapter cursor = ((SessionHolder) dialog.activity).getSession();
            final int position = cursor.getSelectedPosition();
            switch (pos) {
            case 0: {
                final long time = cursor.getTimestampAt(position);
                MessageDetailsDialog.setDetails(message, cursor.getTextAt(position), time, cursor.isOutgoing(cursor.getSelectedPosition()));
                // Shows the activity's managed dialog with id 1194 after the static details have
                // been set, so setDetails must run first.
                dialog.activity.showDialog(1194);
                dialog.dismiss();
            }
            break;
            case 1: {
                final String text = cursor.getTextAt(position);
                // The protocol type of the text chooses the action, just as onStart uses it to
                // relabel option 1.
                int type = MessageProtocol.getProtocolType(text);
                if (type == 3) {
                    // picture message: the text carries a 4-character prefix before the file name
                    String fileName = text;
                    try {
                        fileName = text.substring(4);
                    } catch (Exception ex) {
                        Logger.error("protocol", "ERROR in parsePicFileName", ex);
                    }
                    // The path is built by prefixing CdnConfig.fallbackBaseUrl. If substring
                    // fails, the whole text is used as the file name.
                    String fname = CdnConfig.fallbackBaseUrl + fileName;
                    final File file = new File(fname);
                    AppUtil.exportImage(ctx, acr, file, new SavePicCallback(dialog));
                } else if (type == 12) {
                    // Type 12 texts are stored as favourites through SmileyPanel, and a centred
                    // long toast confirms it.
                    SmileyPanel.addFavourite(dialog.activity, text);
                    final Toast toast = Toast.makeText(dialog.activity, dialog.activity.getString(R.string.action_add_favourite), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                } else {
                    // Any other type is copied to the clipboard as emoji-rendered text.
                    CharSequence text2 = SmileyManager.toEmojiText(dialog.activity, text);

                    int sdk = 3;
                    try {
                        sdk = Build.VERSION.SDK_INT;
                    } catch (NumberFormatException e) {
                        //assume 3
                    }
                    // Above API 10 the content ClipboardManager with ClipData is used; at API 10
                    // or below, the older text ClipboardManager.
                    if (sdk > 10) {
                        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) dialog.activity.getSystemService(Context.CLIPBOARD_SERVICE);
                        android.content.ClipData clip = android.content.ClipData.newPlainText("Copy", text2);
                        clipboard.setPrimaryClip(clip);
                    } else {
                        android.text.ClipboardManager clipboard = (android.text.ClipboardManager) dialog.activity.getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setText(text2);
                    }

                    AppUtil.showShortToast(dialog.activity, R.string.text_copied);
                }
                dialog.dismiss();

            }
            break;
            case 2: {
                final long time = cursor.getTimestampAt(position);
                // Deletes the stored record matched by the contact's hiNo and the selected row's
                // timestamp.
                BuddyStore.deleteRecord(dialog.activity.getContentResolver(), message.hiNo, time);
                dialog.dismiss();
            }
            break;
            case 3: {
                final long time = cursor.getTimestampAt(position);
                IMWrapper.getInstance();
                try {
                    // The row's timestamp identifies which message to resend. A resend failure is
                    // logged and the dialog still dismisses.
                    ChatService.getInstance(dialog.activity).resendMessage(time, false);
                } catch (Exception ex) {
                    Logger.error("IMWrap", "ERROR in resend!!!", ex);
                }
                dialog.dismiss();
            }
            break;
            }
        } catch (Exception e) {
            Log.e("MessageItemDialog", "ERROR in copy all");
            e.printStackTrace();
        }
    }


    /**
     * Index 0 deletes the selected row's record, the same as index 2 in performAction. Other
     * indexes do nothing.
     */
    public static void copyAll(MessageItemDialog dialog, Contact message, int pos) {
        try {
            final ChatCursorAdapter cursor = ((SessionHolder) dialog.activity).getSession();
            final int position = cursor.getSelectedPosition(); // current position
            switch (pos) {
            case 0: {
                final long time = cursor.getTimestampAt(position);
                BuddyStore.deleteRecord(dialog.activity.getContentResolver(), message.hiNo, time);

                dialog.dismiss();
            }
            break;
            }
        } catch (Exception e) {
            Log.e("MessageItemDialog", "ERROR in copy all");
            e.printStackTrace();
        }
    }


    @Override
    protected final void onStart() {
        super.onStart();
        // These defaults stand if reading the cursor fails: no failure flag and an empty text,
        // which gives the standard option list.
        boolean isFailure = false;
        String selectedText = "";
        try {
            final ChatCursorAdapter cursor = ((SessionHolder) activity).getSession();
            isFailure = cursor.isFailed();
            int position = cursor.getSelectedPosition();
            selectedText = cursor.getTextAt(position);
        } catch (Exception e) {
            e.printStackTrace();
        }

        int optionsId;
        String[] options;
        // Read-only contacts get a one-entry list containing only delete. Failed messages get the
        // extended array that also holds resend.
        if (message.isReadOnly()) {
            optionsId = -1;
        } else if (isFailure) {
            optionsId = R.array.message_text_long_click_plus;
        } else {
            optionsId = R.array.message_text_long_click;
        }
        if (optionsId != -1) {
            options = activity.getResources().getStringArray(optionsId);
            // Slot 1 is relabelled "save" for type 3 and "favourite" for type 12. Other types keep
            // the array's own label.
            int type = MessageProtocol.getProtocolType(selectedText);
            if (type == 3) {
                options[1] = activity.getString(R.string.save);
            } else if (type == 12) {
                options[1] = activity.getString(R.string.favourite);
            }
        } else {
            options = new String[1];
            options[0] = activity.getString(R.string.delete);
        }

        final OptionAdapter adapter = new OptionAdapter(activity, options);
        list.setAdapter(adapter);
    }


    /**
     * Static accessor so callbacks such as SavePicCallback can reach the private activity.
     */
    static Activity getActivity(MessageItemDialog dialog) {
        return dialog.activity;
    }


    /**
     * Adapter that shows each option label as a plain TextView.
     */
    final class OptionAdapter extends ArrayAdapter<String> {
        private final String[] options;
        private final LayoutInflater inflater;
        private final int layoutRes;

        public OptionAdapter(Activity ctx, String[] items) {
            super(ctx, R.layout.simple_list_item, items);
            inflater = ctx.getLayoutInflater();
            layoutRes = R.layout.simple_list_item;
            options = items;
        }

        @Override
        @SuppressWarnings("deprecation")
        public final View getView(int position, View convertView, ViewGroup parent) {
            TextView tv;
            if (convertView == null) {
                tv = (TextView) inflater.inflate(layoutRes, parent, false);
                convertView = tv;
                final HashMap<String, Drawable> res = ThemeHelper.drawableMap;
                // The black text colour is set only when a row is inflated. Recycled rows keep it,
                // so only the text is reset.
                tv.setTextColor(0xFF000000);
            } else {
                tv = (TextView) convertView;
            }
            tv.setText(options[position]);

            return convertView;
        }
    }
}
