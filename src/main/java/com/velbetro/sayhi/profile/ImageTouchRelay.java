/*
 * Passes each touch on the image to a delegate listener, then to the activity's gesture detector
 * and scale detector.
 */
package com.velbetro.sayhi.profile;

import android.view.MotionEvent;
import android.view.View;

final class ImageTouchRelay implements View.OnTouchListener {
	
	private final ImageViewActivity2 activity;
	private final View.OnTouchListener delegate;

	ImageTouchRelay(ImageViewActivity2 activity, View.OnTouchListener delegate) {
		this.activity = activity;
		this.delegate = delegate;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The delegate's return value is ignored, so the event always reaches both detectors and
		// is always consumed.
		delegate.onTouch(v, event);
		ImageViewActivity2.getGestureDetector(activity).onTouchEvent(event);
		ImageViewActivity2.getScaleDetector(activity).onTouchEvent(event);
		return true;
	}
}
