/*
 * Handles the setAlias result that SetAliasDialog posts on the UI thread when the alias field was
 * blank. On code 0 it caches the sent value, shows a success toast and closes the dialog. Any
 * other code shows a try-later toast and leaves the dialog open.
 */
package app.dialog;

import com.velbetro.sayhi.ChatService;
import app.billing.AppUtil;
import app.chat.Contact;

import live.brainbattle.R;

public final class AliasSaveTask implements Runnable {

    public final SetAliasDialog callback;
    public final int type;
    public final String alias;


    public AliasSaveTask(SetAliasDialog dialog, int type, String alias) {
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
                // On this path the value is the empty string, so the cache keeps an empty entry
                // for the contact's hiNo rather than dropping the key.
                ChatService.aliases.put(dialog.getContact().hiNo, s);
                AppUtil.showLongToast(dialog.getActivity(), R.string.action_succeed);
                dialog.dismiss();
            } else {
                AppUtil.showLongToast(dialog.getActivity(), R.string.error_try_later);
            }
        } catch (Exception e) {
            // Exceptions are printed and swallowed, so a failure here never reaches the UI
            // thread's loop.
            e.printStackTrace();
        }
    }
}
