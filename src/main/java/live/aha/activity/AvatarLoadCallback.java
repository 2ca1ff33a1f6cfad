/*
 * Receives the result of an avatar load. Only for result 0, it posts an AvatarLoadTask to the
 * owner panel's activity UI thread, so the image view is touched only on that thread.
 */
package live.aha.activity;

import android.widget.ImageView;

import app.call.ui.UpdateListener;
import app.chat.Contact;

final class AvatarLoadCallback implements UpdateListener {
    final BattleCallPanel owner;
    final Contact contact;
    final ImageView avatar;

    AvatarLoadCallback(BattleCallPanel battleCallPanel, Contact contact, ImageView avatarIv) {
        owner = battleCallPanel;
        this.contact = contact;
        avatar = avatarIv;
    }

    @Override
    public void onUpdate(int result, Object payload) {
        if (result == 0) {
            owner.activity.runOnUiThread(new AvatarLoadTask(this));
        }
    }
}
