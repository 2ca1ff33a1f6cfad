/*
 * Writes two crystal counts into two text views of the exchange screen reached through the
 * listener's owner. Each number is wrapped in HTML big tags, inserted into a format string, and
 * rendered with Html.fromHtml.
 */
package com.velbetro.sayhi.chatroom;

import android.text.Html;

import live.brainbattle.R;

public final class CrystalCountRunnable implements Runnable {
	private final ShowExchangeActivity.CrystalCountListener target;
	private final Object values;

	public CrystalCountRunnable(ShowExchangeActivity.CrystalCountListener target, Object values) {
		this.target = target;
		this.values = values;
	}

	@Override
	public void run() {
		try {
			// values must be a long array of at least two: index 0 fills the crystals-count text
			// and index 1 the earned-count text. A wrong type or a short array is swallowed
			// silently.
			long[] counts = (long[]) values;
			ShowExchangeActivity.getCrystalsText(target.owner()).setText(Html.fromHtml(
					target.owner().getString(R.string.show_crystals_count, "<big><big><big>" + counts[0] + "</big></big></big>")));
			ShowExchangeActivity.getRedeemedText(target.owner()).setText(Html.fromHtml(target.owner().getString(R.string.show_crystals_earned_count, "<big>" + counts[1] + "</big>")));
		} catch (Exception ignore) {
		}
	}
}
