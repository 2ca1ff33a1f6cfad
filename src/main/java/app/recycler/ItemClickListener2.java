/*
 * Forwards a click to MatchAdapter.onItemClick with the holder captured at creation, and the
 * holder's current position is read at click time.
 */
package app.recycler;

import android.view.View;

import app.call.ui.VideoViewHolder;

final class ItemClickListener2 implements View.OnClickListener {
	final MatchAdapter adapter;
	final VideoViewHolder holder;

	ItemClickListener2(MatchAdapter adapter, VideoViewHolder holder) {
		this.adapter = adapter;
		this.holder = holder;
	}

	@Override
	public void onClick(View v) {
		adapter.onItemClick(holder);
	}
}
