/*
 * A click passes the host screen and item to MainScreen.setEditCallback. The clicked view itself
 * is ignored.
 */
package app.call;

import android.view.View;

import app.call.ui.PlayerControls;

public final class ItemClickListener implements View.OnClickListener {

    public final MainScreen host;

    public final PlayerControls item;

    public ItemClickListener(MainScreen host, PlayerControls item) {
        this.host = host;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        MainScreen.setEditCallback(host, item);
    }
}
