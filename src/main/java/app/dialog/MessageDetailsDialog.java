/*
 * Shows a dialog with a message's type, sender and time. setDetails stores these in static fields
 * shared by every instance, so it must be called before the dialog starts. onCreate binds the
 * three text views, and onStart fills them from the statics each time the dialog is shown. Any
 * failure while filling, such as a null contact for a message not from the user, is logged and the
 * dialog is dismissed.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.widget.TextView;

import live.brainbattle.R;

import app.buddy.MessageProtocol;

import app.billing.AppUtil;

import app.chat.Contact;

import logging.Logger;

import theme.ThemeHelper;

public final class MessageDetailsDialog extends Dialog {

    private final Activity activity;
    private TextView typeText;
    private TextView fromText;
    private TextView timeText;
    private static String type;
    private static Contact contact;
    private static long time;
    private static boolean fromMe;

    /**
     * Overwrites the values from any earlier call, so only the last set made before onStart is
     * shown.
     */
    public static void setDetails(Contact c,
                                  String t, long tm, boolean isFromMe) {
        contact  = c;
        type     = t;
        time     = tm;
        fromMe   = isFromMe;
    }

    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_message_details);
        ThemeHelper.applyBackground(findViewById(R.id.total));

        // Grab references to views
        typeText = findViewById(R.id.text1);
        fromText = findViewById(R.id.text2);
        timeText = findViewById(R.id.text3);
    }

    protected final void onStart() {
        super.onStart();
        try {
            Context context = activity;

            typeText.setText(
                    context.getString(
                            R.string.msg_details_type,
                            context.getString(MessageProtocol.getTypeLabelRes(type))
                    )
            );

            fromText.setText(
                    context.getString(
                            R.string.msg_details_from,
                            fromMe ? context.getString(R.string.msg_details_me)
                                    : contact.getDisplayName(context)
                    )
            );
            // The sign of the stored time is dropped before formatting, so -1700 and 1700 format
            // as the same moment. This also rewrites the shared static.
            if (time<0) time = -time;

            // Format time nicely
            timeText.setText(
                    context.getString(
                            R.string.msg_details_time,
                            DateUtils.formatDateTime(
                                    context,
                                    time,
                                    DateUtils.FORMAT_SHOW_TIME
                                            | DateUtils.FORMAT_SHOW_DATE
                                            | DateUtils.FORMAT_SHOW_YEAR
                                            | DateUtils.FORMAT_ABBREV_ALL
                            )
                    )
            );
        } catch (Exception e) {
            Logger.error("ShowMsgDetailsDlg", e);
            dismiss();
        }
    }

    public MessageDetailsDialog(final Activity activity) {
        super(activity, R.style.dialog);
        AppUtil.setDialogDimAmount(this, 0.60f);
        this.activity = activity;
    }
}
