/*
 * Shows the image viewer's zoom controls on every touch and schedules them to hide again.
 */
package com.velbetro.sayhi.profile;

import android.view.MotionEvent;
import android.view.View;

final class ImageTouchListener implements View.OnTouchListener {
	private final ImageViewActivity2 activity;

	ImageTouchListener(ImageViewActivity2 activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ImageViewActivity2.showZoomControls(activity);
		ImageViewActivity2.scheduleHideControls(activity);
		// Returning false leaves the touch unconsumed, so other touch handling still runs.
		return false;
	}
}
