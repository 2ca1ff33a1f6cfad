package app.call;

import androidx.appcompat.widget.q0;

import app.call.ui.PlayerControls;

/**
 * Only holds a PlayerControls item; it adds no methods of its own.
 */
public final class ItemHolderListener implements q0.a_2 {

    public final PlayerControls item;

    public ItemHolderListener(PlayerControls item) {
        this.item = item;
    }
}
