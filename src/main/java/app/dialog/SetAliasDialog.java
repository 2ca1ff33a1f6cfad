/*
 * Lets the user edit a contact's alias. onCreate fills the field from ChatService.aliases and
 * remembers that value. A tap on button1 sends the trimmed text through IMWrapper.setAlias, unless
 * it equals the remembered value. The result callback posts AliasSaveTask for blank text or
 * AliasUpdateTask otherwise; both update the cache and dismiss the dialog on success. button2 just
 * dismisses the dialog.
 */
package app.dialog;

import com.velbetro.sayhi.ChatService;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.billing.AppUtil;
import app.chat.Contact;

import com.velbetro.sayhi.IMWrapper;
import com.velbetro.sayhi.ITaskCallback;

import live.brainbattle.R;

import theme.ThemeHelper;

/**
 * A custom dialog for setting a contact's alias.
 */
public final class SetAliasDialog extends Dialog implements View.OnClickListener {

    private Activity activity;
    private EditText aliasEdit;
    private Contact contact;
    /**
     * The cached alias at creation time, or null when none was cached; used to skip a request when
     * the text is unchanged.
     */
    private String originalAlias;

    public SetAliasDialog(Activity a, Contact c) {
        super(a, R.style.dialog);
        AppUtil.setDialogDimAmount(this, .65f);

        activity = a;
        contact = c;
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case android.R.id.button1: {
                // Surrounding spaces are dropped, so "  Bob " is sent as "Bob".
                final String newAlias = aliasEdit.getText().toString().trim();
                // Blank input is sent as an empty alias without the unchanged check, so clearing
                // always makes a request, even when no alias was stored.
                if (newAlias == null || newAlias.length() <= 0) {
                    IMWrapper.getInstance().setAlias(activity, contact.hiNo, newAlias, new ITaskCallback.Stub() {
                        @Override
                        public final void onTaskResult(int code, String result) {

                            activity.runOnUiThread(new AliasSaveTask(SetAliasDialog.this, code, newAlias));
                        }
                    });
                    return;
                }

                // Unchanged text closes the dialog with no request. When originalAlias is null,
                // any non-blank text is sent.
                if (originalAlias != null && originalAlias.equals(newAlias)) {
                    dismiss();
                } else {
                    IMWrapper.getInstance().setAlias(activity, contact.hiNo, newAlias, new ITaskCallback.Stub() {
                        @Override
                        public final void onTaskResult(int code, String result) {
                            activity.runOnUiThread(new AliasUpdateTask(SetAliasDialog.this, code, newAlias));
                        }
                    });
                }
            }
            // On this path the dialog stays open until the result task dismisses it, and it stays
            // open if the request fails.
            break;
            case android.R.id.button2:
                dismiss();
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back and outside taps close the dialog like button2, with nothing sent.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_set_alias);
        View total = findViewById(R.id.total);
        ThemeHelper.applyBackground(total);
        aliasEdit = findViewById(R.id.et);
        ThemeHelper.applyEditTextColor(aliasEdit);

        final TextView tvNick = findViewById(android.R.id.text1);
        tvNick.setText(activity.getString(R.string.name) + ":" + contact.getName());

        // The stored alias is pre-filled and fully selected, so typing replaces it.
        String alias = ChatService.aliases.get(contact.hiNo);
        if (alias != null) {
            aliasEdit.setText(alias);
            aliasEdit.selectAll();
        }
        // Set after the field is filled; onClick compares the new text against it.
        this.originalAlias = alias;

        View btn = findViewById(android.R.id.button1);
        ThemeHelper.applyViewColor(btn);
        btn.setOnClickListener(this);

        btn = findViewById(android.R.id.button2);
        ThemeHelper.applyViewColor(btn);
        btn.setOnClickListener(this);

        final ImageView ivIcon = findViewById(R.id.iv_icon);
        contact.loadAvatar(getContext(), ivIcon);
    }

    /**
     * Read by AliasSaveTask and AliasUpdateTask for the hiNo key and the title.
     */
    Contact getContact() {
        return contact;
    }

    /**
     * Context for toasts and for posting the setAlias results to the UI thread.
     */
    Activity getActivity() {
        return activity;
    }
}
