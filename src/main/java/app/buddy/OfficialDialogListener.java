/*
 * Passes the clicked index which straight to ChatOfficialActivity.openMediaPicker, together with
 * the held activity.
 */
package app.buddy;

import android.content.DialogInterface;

import com.velbetro.sayhi.ChatOfficialActivity;

public final class OfficialDialogListener implements DialogInterface.OnClickListener {
    public final ChatOfficialActivity activity;

    public OfficialDialogListener(ChatOfficialActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ChatOfficialActivity.openMediaPicker(activity, which);
    }
}
