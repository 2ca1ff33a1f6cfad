/*
 * Shows a dimmed, dialog-style screen that claims the daily bonus. When there is a network
 * connection and a session, onCreate runs a DailyBonusTask on ChatService.executor. The task's
 * callback moves to the UI thread, writes the bonus amount or a wait message into the title, and
 * slides in the OK button, which closes the screen.
 */
package live.aha.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.velbetro.sayhi.ChatService;

import live.brainbattle.R;
import live.brainbattle.TrackingInstant;

import app.billing.AppUtil;
import app.call.ui.UpdateListener;

public class DailyBonusActivity extends Activity implements View.OnClickListener {

	private Button okButton;
	public static final int RESULT_NONE = 0;

	@Override
	public final void onClick(View v) {
		int vid = v.getId();
		if (vid == R.id.bt_ok) {
			finish();
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window behind is dimmed to 0.65.
		AppUtil.setWindowDimAmount(this, 0.65F);
		setContentView(R.layout.activity_daily_bonus);
		okButton = findViewById(R.id.bt_ok);
		okButton.setOnClickListener(this);
		UpdateListener callback = new UpdateListener() {
			@Override
			public final void onUpdate(final int errorCode, final Object status) {
				// The text and animation are set inside runOnUiThread, so views are touched on the
				// main thread whatever thread the task calls back on.
				runOnUiThread(new Runnable() {
					@Override
					public final void run() {
						try {
							TextView tv = findViewById(R.id.tv_title);
							if (errorCode == 0) {
								tv.setText(getString(R.string.bonus_message, String.valueOf(status)));
							} else if (errorCode == 195) {
								// On code 195 the status is a Long wait, divided by 60 then plus
								// one, so 150 gives 3 and 120 also gives 3.
								long wait = (Long) status;
								wait = wait / 60 + 1;
								tv.setText(getString(R.string.bonus_try_later_or_gamble, String.valueOf((int) wait)));
							}
							// Any code, including ones not matched above, still reveals the OK
							// button; unmatched codes leave the title unchanged.
							okButton.startAnimation(AnimationUtils.loadAnimation(DailyBonusActivity.this, R.anim.push_up_in));
							okButton.setVisibility(View.VISIBLE);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		};

		// Without network or session no task runs, so the title and button stay as the layout
		// defines them.
		if (AppUtil.isNetworkConnected(this)) {
			if (TrackingInstant.hasSession()) {
				ChatService.executor.execute(new DailyBonusTask(this, 1, callback));
			}
		}
	}
}
