/*
 * Handles the setAlias result that SetAliasDialog posts on the UI thread for a non-blank, changed
 * alias. On code 0 it caches the alias under the contact's hiNo. When the host is
 * ProfileOthersNewActivity, it also rebuilds that screen's title from the contact's display name.
 * It then shows a success toast and closes the dialog. A failure code shows a try-later toast and
 * keeps the dialog open.
 */
package app.dialog;

import com.velbetro.sayhi.ChatService;
import android.widget.TextView;

import app.billing.AppUtil;
import app.chat.Contact;

import com.velbetro.sayhi.profile.ProfileOthersNewActivity;

import live.brainbattle.R;

public final class AliasUpdateTask implements Runnable {

    public final SetAliasDialog callback;
    public final int type;
    public final String alias;


    public AliasUpdateTask(SetAliasDialog dialog, int type, String alias) {
        this.callback = dialog;
        this.type = type;
        this.alias = alias;
    }


    @Override
    public final void run() {
        SetAliasDialog dialog = callback;
        int code = type;
        String s = alias;
        try {
            if (code == 0) {
                ChatService.aliases.put(dialog.getContact().hiNo, s);
                // The title is rebuilt only after the cache update above; any other host activity
                // just gets the toast.
                if (dialog.getActivity() instanceof ProfileOthersNewActivity) {
                    ((TextView) dialog.getActivity().findViewById(R.id.tv_title)).setText(AppUtil.buildSpannableText(dialog.getActivity(), dialog.getContact().getDisplayName(dialog.getActivity())));
                }
                AppUtil.showLongToast(dialog.getActivity(), R.string.action_succeed);
                dialog.dismiss();
            } else {
                AppUtil.showLongToast(dialog.getActivity(), R.string.error_try_later);
            }
        } catch (Exception e) {
            // Any exception, including one from a missing tv_title view, is printed and not
            // rethrown.
            e.printStackTrace();
        }
    }
}
