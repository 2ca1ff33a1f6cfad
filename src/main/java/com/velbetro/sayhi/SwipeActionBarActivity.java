package com.velbetro.sayhi;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the screens with an action bar. A fast swipe to the right that starts at the left edge
 * closes the screen the way the back key does.
 */
public class SwipeActionBarActivity extends AppCompatActivity {

	private GestureDetector swipeDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final float density = getResources().getDisplayMetrics().density;
		final float edge = 32 * density;
		final float minDistance = 100 * density;
		final float minVelocity = 300 * density;
		swipeDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (e1 == null || e1.getX() > edge) {
					return false;
				}
				final float dx = e2.getX() - e1.getX();
				final float dy = e2.getY() - e1.getY();
				if (dx > minDistance && dx > 2 * Math.abs(dy) && velocityX > minVelocity) {
					dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
					dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (swipeDetector != null) {
			swipeDetector.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}
}
