package app.recycler;

import android.view.View;

import common.customview.MyViewHolder;

/**
 * Forwards taps on a chat message to the adapter with the holder created for this view, so the
 * holder's current adapter position is used.
 */
final class ItemClickListener implements View.OnClickListener {
	final ChatCursorAdapter adapter;
	final MyViewHolder holder;

	ItemClickListener(ChatCursorAdapter adapter, MyViewHolder holder) {
		this.adapter = adapter;
		this.holder = holder;
	}

	@Override
	public void onClick(View v) {
		adapter.handleItemClick(holder);
	}
}
