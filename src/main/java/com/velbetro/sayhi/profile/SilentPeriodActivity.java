/*
 * Lets the user turn quiet hours on or off and set their start and end on two 24-hour pickers.
 * onCreate fills the controls from AppPrefs.getQuietHours. saveSettings writes them back with
 * AppPrefs.saveQuietHours and sets the activity result, and it runs both on Back and on the home
 * button.
 */
package com.velbetro.sayhi.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TimePicker;

import com.velbetro.sayhi.SwipeActionBarActivity;

import live.brainbattle.R;

import app.billing.ActivityNavigator;
import app.billing.AppUtil;
import app.buddy.AppPrefs;
import theme.ThemeHelper;

public class SilentPeriodActivity extends SwipeActionBarActivity {

	private TimePicker startPicker, endPicker;
	private View timeLayout;
	private CheckBox enableCheckBox;

	/**
	 * When enabled, stores the chosen times and returns saveQuietHours' int under live.10.dt with
	 * RESULT_OK. When disabled, stores all zeros and returns 0.
	 */
	private void saveSettings() {
		if(enableCheckBox.isChecked()) {
			final int startHour = startPicker.getCurrentHour();
			final int startMinute = startPicker.getCurrentMinute();
			final int endHour = endPicker.getCurrentHour();
			final int endMinute = endPicker.getCurrentMinute();
			// A period that starts and ends at the same minute is rejected with a toast, and
			// nothing is saved and no result is set.
			if((startHour == endHour) && (startMinute == endMinute)) {
				AppUtil.showLongToast(this, R.string.error_invalid);
				return;
			}
			// The values are passed as start hour, start minute, end hour, end minute.
			int minutes = AppPrefs.saveQuietHours(this, startHour, startMinute, endHour, endMinute);
			Intent data = new Intent();
			data.putExtra("live.10.dt", minutes);
			setResult(Activity.RESULT_OK, data);

		} else {
			AppPrefs.saveQuietHours(this, 0, 0, 0, 0);
			Intent data = new Intent();
			data.putExtra("live.10.dt", 0);
			setResult(Activity.RESULT_OK, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final View v = ThemeHelper.inflate2(this, R.layout.silent_period);
		this.timeLayout = v.findViewById(R.id.layout_time);
		this.enableCheckBox = v.findViewById(R.id.cb_enable_silent_period);
		this.enableCheckBox.setOnCheckedChangeListener(new SilentPeriodSwitchListener(this));
		this.startPicker = v.findViewById(R.id.picker_start);
		this.endPicker = v.findViewById(R.id.picker_end);

		this.startPicker.setIs24HourView(Boolean.TRUE);
		this.endPicker.setIs24HourView(Boolean.TRUE);

		final int[] periods = AppPrefs.getQuietHours(this);
		// With no stored period, the switch stays off and the pickers start at 22:00 and 08:00 in
		// hours, with minutes left at the picker's own value.
		if(periods == null) {
			this.enableCheckBox.setChecked(false);
			this.startPicker.setCurrentHour(22);
			this.endPicker.setCurrentHour(8);
		} else {
			this.enableCheckBox.setChecked(true);
			this.timeLayout.setVisibility(View.VISIBLE);
			// Stored values are read in the same order saveSettings writes them: start hour, start
			// minute, end hour, end minute.
			this.startPicker.setCurrentHour(periods[0]);
			this.startPicker.setCurrentMinute(periods[1]);
			this.endPicker.setCurrentHour(periods[2]);
			this.endPicker.setCurrentMinute(periods[3]);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(KeyEvent.KEYCODE_BACK == keyCode) {
			// Settings are saved before super handles the Back key.
			saveSettings();
		}
		return super.onKeyDown(keyCode, event);
	}

	static View getTimeLayout(SilentPeriodActivity activity) {
		return activity.timeLayout;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating any menu items.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() != android.R.id.home) {
			return super.onOptionsItemSelected(item);
		}
		// Saves first, then closes with ActivityNavigator's transition.
		saveSettings();
		ActivityNavigator.finishWithTransition(this);
		return true;
	}

	
}
