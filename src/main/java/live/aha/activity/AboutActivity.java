/*
 * Shows an about screen whose toolbar title and name line come from the launching intent's extras
 * when present, or else from the default title and the app name plus the installed version name.
 * The terms and help buttons open SafetyTipsActivity with a page address and title. The share and
 * feedback buttons hand off to BuddyStore and AvatarHelper. The up arrow finishes the screen with
 * a transition.
 */
package live.aha.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.velbetro.sayhi.SwipeActionBarActivity;
import com.velbetro.sayhi.profile.SafetyTipsActivity;

import live.brainbattle.R;

import app.billing.ActivityNavigator;
import app.buddy.BuddyStore;
import app.call.AvatarHelper;

public class AboutActivity extends SwipeActionBarActivity implements View.OnClickListener {
	
	@Override
	public final void onClick(final View v) {
		final int vid = v.getId();
		// Terms and help both launch SafetyTipsActivity with the page address under the first
		// extra key and the title under the second. These are the same two keys this activity
		// reads in onCreate.
		if (vid == R.id.bt_terms) {
			Intent intent = new Intent(this, SafetyTipsActivity.class);
			intent.putExtra("live.10.dt", "https://rs.app.example/privacy_policy.html");
			intent.putExtra("live.10.dt2", getString(R.string.sign_up_term_button));
			startActivity(intent);
			ActivityNavigator.applyTransition(this);
		} else if (vid == R.id.bt_help) {
			Intent intent = new Intent(this, SafetyTipsActivity.class);
			intent.putExtra("live.10.dt", "https://rs.app.example/help.html");
			intent.putExtra("live.10.dt2", getString(R.string.plugin_sayhihelp));
			startActivity(intent);
			ActivityNavigator.applyTransition(this);
		} else if (vid == R.id.bt_share) {
			BuddyStore.shareApp(this);
		} else if (vid == R.id.bt_feedback) {
			AvatarHelper.sendFeedbackEmail(this);
		}
	}

	@Override
	protected final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_activity);
		findViewById(R.id.bt_terms).setOnClickListener(this);
		findViewById(R.id.bt_help).setOnClickListener(this);
		findViewById(R.id.bt_share).setOnClickListener(this);
		findViewById(R.id.bt_feedback).setOnClickListener(this);
		final Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		final Intent startIntent = getIntent();
		// Both extras are optional and independent, so a caller can override only the title, only
		// the name line, or both.
		if (startIntent.hasExtra("live.10.dt")) {
			toolbar.setTitle(startIntent.getStringExtra("live.10.dt"));
		} else {
			toolbar.setTitle(toolbar.getContext().getText(R.string.about));
		}
		final ActionBar actionBar = getSupportActionBar();
		// getSupportActionBar is non-null here because setSupportActionBar ran just above with the
		// layout's toolbar.
		actionBar.setDisplayHomeAsUpEnabled(true);
		// getPackageInfo can throw for a missing package name, and any exception here is only
		// logged, so tv_name keeps its layout text.
		try {
			if (startIntent.hasExtra("live.10.dt2")) {
				TextView tv = findViewById(R.id.tv_name);
				tv.setText(startIntent.getStringExtra("live.10.dt2"));
			} else {
				String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
				((TextView) findViewById(R.id.tv_name)).setText(getString(R.string.app_name_10s) + " " + versionName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final boolean onOptionsItemSelected(final MenuItem item) {
		// android.R.id.home is the up arrow enabled in onCreate.
		if (item.getItemId() == android.R.id.home) {
			ActivityNavigator.finishWithTransition(this);
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}
}
