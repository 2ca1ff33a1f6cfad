/*
 * Counts a TextView down once per second by sending itself a message with arg1 one lower each
 * time. Positive values show as digits, zero shows GO, and minus one fades the view out and ends
 * the chain.
 */
package live.aha.activity;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

final class CountdownHandler extends Handler {

	@Override
	public final void handleMessage(Message message) {
		if (message.arg1 == -1) {
			counter.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_out));
			counter.setVisibility(View.GONE);
			return;
		}
		if (message.arg1 == 0) {
			counter.setText("GO");
		} else {
			counter.setText("" + message.arg1);
		}
		// Every message carries what 15, so a single removeMessages(15) on this handler stops the
		// countdown.
		Message msg = new Message();
		msg.what = 15;
		msg.arg1 = message.arg1 - 1;
		sendMessageDelayed(msg, 1000);
	}

	private final TextView counter;
	private final Activity activity;

	CountdownHandler(TextView v, Activity act) {
		this.counter = v;
		this.activity = act;
	}
}
