package app.call;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import live.brainbattle.R;

import app.call.ui.PlayerControls;

/**
 * Runs the edit popup's items on the current tab's adapter: select all, delete the selection,
 * or mark it as unread.
 */
public final class ItemHolderListener implements PopupMenu.OnMenuItemClickListener {

    public final PlayerControls item;

    public ItemHolderListener(PlayerControls item) {
        this.item = item;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        if (item == null) {
            return false;
        }
        int id = menuItem.getItemId();
        if (id == R.id.menu_select_all) {
            item.pause();
        } else if (id == R.id.menu_delete) {
            item.resume();
        } else if (id == R.id.menu_mark_as_unread) {
            item.release();
        } else {
            return false;
        }
        return true;
    }
}
