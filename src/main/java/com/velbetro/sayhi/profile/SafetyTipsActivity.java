/*
 * Shows a help page in a WebView in the device's language. The page address comes from the
 * launching intent's live.10.dt extra, with live.10.dt2 as the action-bar title, or is a fixed
 * help page when that extra is absent. In both cases ?lan= and the language code are appended.
 */
package com.velbetro.sayhi.profile;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.velbetro.sayhi.SwipeActionBarActivity;

import java.util.Locale;

import app.billing.ActivityNavigator;
import live.brainbattle.R;
import theme.ThemeHelper;

public class SafetyTipsActivity extends SwipeActionBarActivity  {

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final View v = ThemeHelper.inflate2(this, R.layout.safety_tips);
		final WebView wv = v.findViewById(R.id.webview);
		// Starts at 3 and is then replaced by the real API level, so the settings that need API 21
		// run only at or above it.
		int sdkInt = 3;
		try {
			sdkInt = Build.VERSION.SDK_INT;
		} catch(NumberFormatException ignored) {
		}
		if(sdkInt >= 21) {
			// Mode 0 is WebSettings.MIXED_CONTENT_ALWAYS_ALLOW, so plain HTTP content loads inside
			// HTTPS pages. Third-party cookies are also accepted for this view.
			wv.getSettings().setMixedContentMode(0);
			CookieManager.getInstance().setAcceptThirdPartyCookies(wv, true);
		}
		wv.getSettings().setJavaScriptEnabled(true);
		// Only the language part of the default locale is used, cut at any underscore.
		String lang = Locale.getDefault().getLanguage();
		int pos = lang.indexOf("_");
		if(pos != -1) {
			lang = lang.substring(0, pos);
		}
		String url = null;
		Intent i = getIntent();
		// For example, an extra P with German as the language loads P?lan=de.
		if(i.hasExtra("live.10.dt")) {
			url = new StringBuilder().append(i.getStringExtra("live.10.dt"))
					.append("?lan=").append(lang).toString();
			getSupportActionBar().setTitle(i.getStringExtra("live.10.dt2"));
		} else {
			url = new StringBuilder(
					"https://docs.example/help.html?lan=").append(lang).toString();
		}
		wv.loadUrl(url);
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home button is handled here, and it closes the page with ActivityNavigator's
		// transition.
		if(item.getItemId() != android.R.id.home) {
			return super.onOptionsItemSelected(item);
		}
		ActivityNavigator.finishWithTransition(this);
		return true;
	}

	
}
