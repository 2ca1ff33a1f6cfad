/*
 * Update listener that, on a zero result, posts a type 0 DailyBonusTask to the UI thread, which
 * loads the call's avatar into the stored ImageView.
 */
package live.aha.activity;

import android.app.Activity;
import android.widget.ImageView;

import app.call.ui.UpdateListener;

final class SmileyClickListener implements UpdateListener {
	final SoloCallingActivity activity;
	final ImageView view;

	SmileyClickListener(SoloCallingActivity a, ImageView v) {
		activity = a;
		view = v;
	}

	@Override
	public final void onUpdate(int result, Object obj) {
		// Non-zero results are ignored, which leaves the image unchanged.
		if (result == 0) {
			Activity act = this.activity;
			act.runOnUiThread(new DailyBonusTask(this, 0, view));
		}
	}
}
