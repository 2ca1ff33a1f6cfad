/*
 * Loads a contact's avatar into an image view on the UI thread, but only while that contact is
 * still the panel's current peer, compared by hiNo. A null current peer skips the load, and any
 * exception, such as a null hiNo on the current peer, is printed rather than thrown.
 */
package live.aha.activity;

import android.widget.ImageView;

import app.chat.Contact;

final class AvatarUpdateTask implements Runnable {
    final BattleCallPanel owner;
    final Contact contact;
    final ImageView avatar;

    @Override
    public void run() {
        try {
            Contact active = owner.currentPeer;
            if (
                    active != null
                            && active.hiNo.equals(
                            contact.hiNo)
            ) {
                contact.loadAvatar(
                        owner.activity, avatar);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    AvatarUpdateTask(BattleCallPanel battleCallPanel, Contact contact, ImageView avatarIv) {
        owner = battleCallPanel;
        this.contact = contact;
        avatar = avatarIv;
    }
}
