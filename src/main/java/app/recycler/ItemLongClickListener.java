package app.recycler;

import android.view.View;

import common.customview.MyViewHolder;

/**
 * A long press selects the message and opens the message item dialog (1189) for it. A holder
 * without an adapter position (-1) opens nothing.
 */
final class ItemLongClickListener implements View.OnLongClickListener {
	final ChatCursorAdapter adapter;
	final MyViewHolder holder;

	ItemLongClickListener(ChatCursorAdapter adapter, MyViewHolder holder) {
		this.adapter = adapter;
		this.holder = holder;
	}

	@Override
	public boolean onLongClick(View v) {
		adapter.showPendingDialog(holder.getAdapterPosition());
		return true;
	}
}
