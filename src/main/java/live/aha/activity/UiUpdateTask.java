/*
 * Runnable that either appends a loaded page of blocked users to a BlockListActivity or adds a
 * received chat line to a battle call panel, by kind; target and payload are untyped and cast in
 * run.
 */
package live.aha.activity;

import app.chat.Contact;
import app.call.ui.ChatPanelBase;

import java.util.ArrayList;

public final class UiUpdateTask implements Runnable {

    private final int kind;
    private final Object target;
    private final Object payload;

    public UiUpdateTask(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public void run() {
        switch(kind) {
            case 0: {
                final BlockListActivity activity = (BlockListActivity) target;
                try {
                    // A non-null, non-String payload is taken as an ArrayList of new entries; a
                    // null or String payload only refreshes the adapter with the current list.
                    if (payload != null && !(payload instanceof String)) {
                        ArrayList list = (ArrayList) payload;
                        BlockListActivity.getBlockedUsers(activity).addAll(list);
                        BlockListActivity.getAdapter(activity).notifyDataSetChanged();
                        // Loading state is reset only when the page held entries, so an empty page
                        // leaves it as it is.
                        if (list.size() > 0) {
                            BlockListActivity.resetLoading(activity);
                        }
                    } else {
                        BlockListActivity.getAdapter(activity).notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }

            default: {
                final ChatPanelBase panel = (BattleCallPanel) target;
                final String text = (String) payload;
                final Contact contact = panel.currentPeer;
                // The message is dropped when the panel has no current peer or that peer has no
                // hiNo.
                if (contact != null && contact.hiNo != null) {
                    panel.appendMessage(contact, text, false);
                }
                break;
            }
        }


    }
}
