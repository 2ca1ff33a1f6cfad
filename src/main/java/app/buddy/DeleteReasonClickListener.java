/*
 * On a dialog click, builds six delete-account reasons from string resources and shows them in a
 * second list dialog. DialogClickListener with code 1 handles the selection there.
 */
package app.buddy;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import com.velbetro.sayhi.DialogClickListener;

import common.customview.CustomAlertBuilder;

import live.brainbattle.R;

public final class DeleteReasonClickListener implements DialogInterface.OnClickListener {

    public final FragmentActivity activity;

    public DeleteReasonClickListener(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final String[] listItems = new String[6];
        listItems[0] = activity.getString(R.string.delete_account_reason1);
        listItems[1] = activity.getString(R.string.delete_account_reason2);
        listItems[2] = activity.getString(R.string.delete_account_reason3);
        listItems[3] = activity.getString(R.string.delete_account_reason4);
        listItems[4] = activity.getString(R.string.delete_account_reason5);
        listItems[5] = activity.getString(R.string.delete_account_reason6);
        // The third builder argument, true, is passed through unchanged; the dialog and which
        // arguments of this click are not used.
        new CustomAlertBuilder(activity, 1, true).setTitle(R.string.title_select_action)
                .setItems(listItems, new DialogClickListener(1, activity))
                .show();
    }
}
