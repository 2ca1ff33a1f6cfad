/*
 * Runs on the UI thread after a successful avatar load. It loads the avatar into the view only if
 * the panel's current peer is non-null and has the same hiNo as the loaded contact, so a late
 * result for an earlier peer is dropped.
 */
package live.aha.activity;

import app.chat.Contact;

final class AvatarLoadTask implements Runnable {
    final AvatarLoadCallback callback;

    @Override
    public void run() {
        try {
            AvatarLoadCallback h = callback;
            Contact active = h.owner.currentPeer;
            if (active != null && active.hiNo.equals(h.contact.hiNo)) {
                AvatarLoadCallback h2 = callback;
                h2.contact.loadAvatar(h2.owner.activity, callback.avatar);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    AvatarLoadTask(AvatarLoadCallback callback) {
        this.callback = callback;
    }
}
