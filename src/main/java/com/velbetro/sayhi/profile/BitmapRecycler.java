/*
 * Recycler for the touch image view that frees each bitmap it is handed, skipping null.
 */
package com.velbetro.sayhi.profile;

import android.graphics.Bitmap;

import common.customview.ImageViewTouchBase;

final class BitmapRecycler implements ImageViewTouchBase.Recycler {

	@Override
	public void recycle(Bitmap b) {
		if ( b != null) b.recycle();
	}

}
