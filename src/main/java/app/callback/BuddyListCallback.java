package app.callback;

import java.util.ArrayList;
import java.util.List;

import app.billing.AppUtil;
import app.call.ui.ListCallback;
import app.chat.Contact;
import live.brainbattle.SelectBuddyActivity;

/**
 * Joins the fetched recent buddies with the phonebook buddies (each id once, system senders left
 * out) and shows them on the UI thread; an empty result closes the screen.
 */
public final class BuddyListCallback implements ListCallback {
    public final SelectBuddyActivity activity;
    public final List<Contact> localBuddies;

    public BuddyListCallback(SelectBuddyActivity activity, List<Contact> localBuddies) {
        this.activity = activity;
        this.localBuddies = localBuddies;
    }

    @Override
    public final void onListLoaded(int count, ArrayList list) {
        final ArrayList<Contact> result = new ArrayList<>();
        final ArrayList<String> ids = new ArrayList<>();
        final ArrayList<Contact> all = new ArrayList<>();
        if (list != null) {
            all.addAll(list);
        }
        all.addAll(localBuddies);
        for (Contact c : all) {
            if (!AppUtil.isSystemSenderId(c.hiNo) && !ids.contains(c.hiNo)) {
                ids.add(c.hiNo);
                result.add(c);
            }
        }
        activity.runOnUiThread(() -> SelectBuddyActivity.showBuddyListOrFinish(activity, result));
    }
}
