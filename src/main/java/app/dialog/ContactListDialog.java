/*
 * Shows a per-contact action menu: add to or remove from the friend list, block or unblock, and
 * set alias. onStart builds the labels from BuddyStore and the given UserProfile, and the click
 * handler maps the chosen label back to an action by string comparison. IM results arrive through
 * callbacks and are posted to the UI thread via FriendAddCallback and AddFriendTask,
 * FriendActionTask, or ItemUpdateCallback and ToastTask. Those tasks read the activity and block
 * state through the package-private getters. The menu dismisses itself after every click.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import app.billing.AppUtil;
import app.buddy.BuddyStore;
import app.chat.Contact;
import app.chat.UserProfile;
import app.renlarel.ChatListItemBinder;

import common.customview.CustomAlertBuilderNew;
import common.customview.RoundDrawable;

import com.velbetro.sayhi.ChatService;
import com.velbetro.sayhi.IMWrapper;
import com.velbetro.sayhi.ITaskCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import live.brainbattle.R;
import live.brainbattle.TrackingInstant;

import theme.ThemeHelper;

public final class ContactListDialog extends Dialog {
    /**
     * Host activity; used as the string and toast context, and for runOnUiThread in the result
     * tasks.
     */
    private Activity activity;
    private Contact contact;

    /**
     * Block state of the contact. It may be null, in which case the menu offers no block or
     * unblock item; ToastTask flips it after a successful sync.
     */
    private UserProfile blockState;


    public ContactListDialog(Activity activity, Contact contact, UserProfile state) {
        super(activity, R.style.dialog);
        // The dim amount is set before the content view; the list itself is filled in onStart.
        AppUtil.setDialogDimAmount(this, 0.75f);
        setContentView(R.layout.dialog_list);

        this.activity = activity;
        this.contact = contact;

        blockState = state;
    }

    /**
     * Sends an add-buddy request carrying the alias cached in ChatService.iconCache, or null if none
     * is cached; FriendAddCallback shows the result.
     */
    static void loadAlias(ContactListDialog dialog) {
        String alias = null;
        HashMap<String, String> aliases = ChatService.iconCache;
        if (aliases.containsKey(dialog.contact.hiNo)) {
            alias = aliases.get(dialog.contact.hiNo);
        }
        IMWrapper imWrapper = IMWrapper.getInstance();
        Activity act = dialog.activity;
        String id = dialog.contact.hiNo;
        // The callback's result is shown later by AddFriendTask on the UI thread.
        imWrapper.addBuddy(act, id, alias, false, false,
                new FriendAddCallback(dialog));
    }


    @Override
    protected final void onStart() {
        super.onStart();
        // Copied to a final local so the anonymous click listener can use it.
        final Activity activity = this.activity;

        final ListView listView = findViewById(android.R.id.list);
        ThemeHelper.applyBackground(listView);
        ThemeHelper.applyListSelector(listView);

        final String[] items;

        // Zero means the slot has no menu item. resBlock stays 0 when blockState is null, which
        // the click handler tests as itemBlock != 0.
        int resAdd = 0, resBlock = 0;

        // Read once to choose the labels. The click handler queries the store again at click time.
        boolean hasRecord = BuddyStore.hasRecord(activity, contact.hiNo);

        if (hasRecord) {
            resAdd = R.string.ctx_remove_from_friend_list;
        } else {
            resAdd = R.string.ctx_add_friend;
        }

        if (blockState != null) {
            if (blockState.isActive()) resBlock = R.string.ctx_unblock;
            else resBlock = R.string.ctx_block;
        }

        final List<String> strItem = new ArrayList<String>();
        // A removed account offers only removal when it is still a friend; otherwise it shows a
        // placeholder item that does nothing but close the menu.
        if (contact.isRemoved()) {
            if (hasRecord)
                strItem.add(activity.getString(resAdd));

            else
                strItem.add("ACCOUNT REMOVED");
        } else {

            // A blocked contact gets only unblock, not add or remove. For example, active block
            // with a record gives [unblock, set alias]; an inactive block without a record gives
            // [block, add friend].
            if (resBlock != 0) {
                strItem.add(activity.getString(resBlock));
                if(!blockState.isActive())
                    strItem.add(activity.getString(resAdd));
            } else {
                strItem.add(activity.getString(resAdd));
            }


            // Only an existing friend can get an alias.
            if (hasRecord) strItem.add(activity.getString(R.string.set_alias));

        }


        // The list is copied into an array because the click handler looks up the chosen label by
        // position.
        items = new String[strItem.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = strItem.get(i);
        }


        StringListAdapter listAdapter = new StringListAdapter(activity, items);
        listView.setAdapter(listAdapter);
        final int itemAdd = resAdd;
        final int itemBlock = resBlock;

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Actions are chosen by comparing the label text, so the order of the checks below
                // decides which action runs when labels match.
                String value = items[position];
                if (value.equals(activity.getString(R.string.report_abuse))) {
                    Dialogs.setReportTarget(contact.hiNo);
                    getActivity().showDialog(1204);
                } else if (value.equals("ACCOUNT REMOVED")) {
                    // nothing to do for a removed account
                } else if (value.equals(activity.getString(itemAdd))) {

                    IMWrapper.getInstance();
                    // Re-checking the store, instead of using the label, picks removal versus add
                    // from the current state.
                    if (BuddyStore.hasRecord(getActivity(), contact.hiNo)) {
                        // remove from friend list
                        if (!AppUtil.isSystemSenderId(contact.hiNo)) {
                            final String nickname = contact.getDisplayName(getActivity());

                            final CustomAlertBuilderNew cabn
                                    = new CustomAlertBuilderNew(getActivity(), 1)
                                    .setBanner(R.drawable.alert_dialog_banner_bkg, R.drawable.alert_dialog_banner_img);

                            //set big image
                            Bitmap b = TrackingInstant.getBitmap(contact.hiNo);
                            CustomAlertBuilderNew c4;

                            // Without a cached bitmap for the contact, the generic request image
                            // is used as the top icon.
                            if (b == null) {
                                c4 = cabn.setTopIcon(R.drawable.img_add_request_big);
                            } else {
                                c4 = cabn.setTopIcon(new RoundDrawable(getActivity(), b));
                            }

                            final AlertDialog dialog = c4.setTitle(R.string.ctx_remove_from_friend_list)
                                    .setMessage(getActivity().getString(R.string.ctx_remove_from_friend_list_ask, nickname))
                                    .show();


                            c4.setOnActionListener(R.string.yes, new View.OnClickListener() {
                                // remove from friend list
                                @Override
                                public final void onClick(View v) {
                                    dialog.dismiss();
                                    // Removal goes through addBuddyDirect. The result is posted to
                                    // the UI thread as FriendActionTask, which also gets the
                                    // activity captured here.
                                    IMWrapper.getInstance().addBuddyDirect
                                            (getActivity(),
                                                    contact.hiNo, new ITaskCallback.Stub() {
                                                @Override
                                                public final void onTaskResult(int code, String s) {
                                                    getActivity().runOnUiThread(new FriendActionTask(ContactListDialog.this, code, activity));
                                                }
                                            });
                                }
                            });
                            c4.setOnActionCancelListener(R.string.cancel, new DismissClickListener(dialog));
                        }
                    } else {
                        // A contact with no record gets an add-buddy request instead.
                        loadAlias(ContactListDialog.this);
                    }
                } else if (itemBlock != 0 && value.equals(activity.getString(itemBlock))) {
                    // The callback is only used on the unblock path; its ToastTask flips
                    // blockState when the result code is 0.
                    ItemUpdateCallback callback = new ItemUpdateCallback(ContactListDialog.this);
                    // first need to see if the user blocked
                    if (blockState != null && blockState.isActive()) {
                        // unblock
                        IMWrapper.getInstance().
                                syncBuddy(getActivity(), contact.hiNo, false, callback);
                    } else {
                        // Blocking is handed to ChatListItemBinder's dialog rather than a sync
                        // call from here.
                        ChatListItemBinder.showBlockDialog(getActivity(), contact);
                    }
                } else if (value.equals(activity.getString(R.string.set_alias))) {
                    new SetAliasDialog(getActivity(), contact).show();
                }

                try {
                    // Any exception from dismissing is swallowed, so every click ends without
                    // throwing.
                    dismiss();
                } catch (Exception ignore) {
                }
            }
        });
    }

    /**
     * Read by the result tasks for toasts and for posting to the UI thread.
     */
    Activity getActivity() {
        return activity;
    }

    /**
     * Read by ToastTask, which may be null-checked and toggled there.
     */
    UserProfile getBlockState() {
        return blockState;
    }

}
