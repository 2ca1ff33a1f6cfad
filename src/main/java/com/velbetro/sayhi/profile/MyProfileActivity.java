/*
 * Profile screen for the current user: onCreate inflates the themed layout and hands it to
 * ProfileViewController along with a PermissionRequester. A broadcast receiver, registered from
 * onStart to onStop, turns error broadcasts into toasts while resumed, reloads the avatar when
 * told it changed and shows plain notice text. onActivityResult routes the results for avatar
 * pick, crop and upload, username edit and settings; some settings results close this screen with
 * a code for its caller. onResume refreshes the points, gifts and level labels when a session
 * exists.
 */
package com.velbetro.sayhi.profile;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velbetro.sayhi.ChatService;
import com.velbetro.sayhi.IMWrapper;
import com.velbetro.sayhi.SettingsNewActivity;
import com.velbetro.sayhi.SwipeActionBarActivity;
import com.velbetro.sayhi.crop.CropImageActivity;

import java.io.File;

import live.brainbattle.R;
import live.brainbattle.TrackingInstant;

import app.buddy.AvatarCache;
import app.buddy.BuddyStore;
import app.buddy.MessageProtocol;
import app.billing.ActivityNavigator;
import app.billing.AppUtil;
import app.billing.AvatarUtil;
import app.billing.PermissionRequester;
import app.call.AvatarHelper;
import call.CallStateChecker;
import logging.Logger;
import profile.ProfileViewController;
import theme.ThemeHelper;
import upload.AvatarUploadCallback;

public class MyProfileActivity extends SwipeActionBarActivity {

	public static final int DEFAULT_MODE = 0;

	private static final String TAG = "MyProfileActivity";

	private ProfileViewController avHelper;



	/**
	 * Cleared in onPause and set in onResume; error broadcasts arriving while it is false are
	 * dropped.
	 */
	boolean resumed = true;

	private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			try {

				final Activity activity = MyProfileActivity.this;

				final String action = intent.getAction();
				// A null action throws here and is only logged by the catch below.
				if (action.equals("live.10.emsg")) {
					if ( !resumed) {
						return;
					} 
					// The int extra picks the reaction: 192 and 128 show fixed messages, 103 is
					// silent, 404 asks for an update, opens the market page and closes the screen,
					// and any other code shows the message extra or falls back to "code:" plus the
					// number.
					final int code = intent.getIntExtra("live.10.dt", -1);
					if (code != -1) {
						if ( code == 192) {
							AppUtil.showLongToast(activity, R.string.error_action_too_fast);
						} else if ( code == 103) {
							return;
						} else if ( code == 128){
							Log.e(TAG,"error 128!!!!!!");
							AppUtil.showLongToast(activity, R.string.error_try_later);
						} else if ( code == 404){
							
							AppUtil.showLongToast(activity, R.string.please_update_to_latest_version);
							BuddyStore.openMarketPage(activity);
							activity.finish();
						} else {
							// other error handle
							final String message = intent.getStringExtra( "live.10.dt2");
							if ( message != null ) {
								AppUtil.showLongToast(activity,message);
							} else {
								AppUtil.showLongToast(activity,"code:"+code);
							}
						}
					} else {
						// no code, unknown error
						final String message = intent.getStringExtra( "live.10.dt2");
						if ( message != null) AppUtil.showLongToast(activity, message);
						else AppUtil.showLongToast(activity, "error");
					}
				} else if (action.equals("10.avtard")) {// avatar changed
					// The shared avatar cache is cleared before the controller reloads, so the
					// reload does not start from the cached entry.
					AvatarCache.clearAvatar();
					if ( avHelper != null ) avHelper.loadAvatar();

				} else if (action.equals("10.asdnm")) {
					// The same key holds a string for this action but an int for the error action.
					AppUtil.showLongToast(activity, intent.getStringExtra("live.10.dt"));
				} 
			} catch ( Exception e) {
				Log.e(TAG,"ERROR in onReceive");
				e.printStackTrace();
			}
		}
	};
	private final IntentFilter actionFilter;

	{
		// Built in an instance initializer, which runs during construction, so the filter is ready
		// before onStart registers the receiver.
		actionFilter = new IntentFilter();
		actionFilter.addAction("live.10.emsg");
		actionFilter.addAction("10.avtard");
		actionFilter.addAction("10.asdnm");

	}




	@Override
	protected final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

		try {
			// Codes 991 and 992 both pass a successful result to AvatarHelper.cropAvatar; any
			// other result does nothing.
			switch (requestCode) {
			case 991:
				if (resultCode != RESULT_OK) {
					break;
				}
				AvatarHelper.cropAvatar(this, data);
				break;
			case 992:
				if (resultCode != RESULT_OK) {
					break;
				}
				AvatarHelper.cropAvatar(this, data);
				break;
			case 993:
				if (resultCode == RESULT_OK){
					// loadAvatar returns files named from ChatService.myHiNo; both are uploaded,
					// and the first is also read back so the avatar shows before the upload
					// finishes.
					File [] files = AvatarUtil.loadAvatar(this,data,MessageProtocol.makeIconName(ChatService.myHiNo));
					if ( files != null ) {
						IMWrapper.uploadFile(this, files[0], files[1], false, new AvatarUploadCallback(this) );
					}
					// update ui immediately
					File file = files[0];
					try {
						if (avHelper != null ) {
							avHelper.setAvatar(getResources(), AppUtil.readFileBytes(file));
						}
					} catch ( Exception e ) {
						e.printStackTrace();
					}
				} else if ( resultCode == 19522 ) {
					// Result code 19522 sends the same extras to CropImageActivity under 993
					// again, so its result returns to this case.
					Intent intent = new Intent(this, CropImageActivity.class);
					intent.putExtras(data);
					startActivityForResult(intent, 993);
				} else {
					// On any other result the bitmap cached by AvatarHelper is recycled and
					// cleared; if recycle throws, the field is left set.
					if (AvatarHelper.cachedBitmap == null) {
						break;
					}
					try {
						AvatarHelper.cachedBitmap.recycle();
						AvatarHelper.cachedBitmap = null;
					} catch (Exception ignored) {
					}
				}
				break;
			// 1519 and 996 return without calling super.
			case 1519:
				return;
			case 996:
				return;
			case 1242:{
				// A successful 1242 result copies ChatService.smsText into the username button.
				if ( resultCode == Activity.RESULT_OK) {
					Button bn= (Button)findViewById(R.id.tv_my_username);
					bn.setText(ChatService.smsText);
				}

			}
			break;
			case 999:
				// 999 comes from the settings menu item: codes 1 and 168 are passed on to this
				// screen's caller before it closes, RESULT_OK reloads the avatar, and any other
				// code does nothing.
				if ( resultCode == 1 ) {
					setResult(1);
					finish();
				} else if ( resultCode==Activity.RESULT_OK ) {
					if ( avHelper != null ) {
						avHelper.loadAvatar();
					}
				} else if ( resultCode ==168) {
					setResult(168);
					finish();
				}
				return;
			default:
				super.onActivityResult(requestCode, resultCode, data);
			}

		} catch (NoClassDefFoundError e) {
			Log.e(TAG, "NoClassDefFoundError");
		} catch ( Exception e) {
			Logger.logError(TAG,"ERROR in onActivityResult",e);
		}

	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtil.setTransparentStatusBar(this);
		// Created before the controller, which receives it, and kept for
		// onRequestPermissionsResult.
		permissionHelper = new PermissionRequester(this);
		View v = ThemeHelper.inflateThemed(this, R.layout.my_profile, true);
		
		avHelper = new ProfileViewController(this, v,permissionHelper);

	}




	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// During a call the profile menu is not inflated, so settings cannot be opened from here.
		if (CallStateChecker.isInCall(this)) {
			return super.onCreateOptionsMenu(menu);
		}
		getMenuInflater().inflate(R.menu.my_profile, menu);
		return true;
	}



	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();

		switch (id) {
		case android.R.id.home:
			ActivityNavigator.finishWithTransition(this);
			return true;
		case R.id.menu_settings:
			// Started for result with 999 so onActivityResult can react to how settings ended.
			startActivityForResult(new Intent(MyProfileActivity.this, SettingsNewActivity.class), 999);
			ActivityNavigator.applyTransition(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	protected void onPause() {
		resumed = false;
		super.onPause();
	}
	/**
	 * Declared here but assigned in onCreate.
	 */
	private PermissionRequester permissionHelper = null;
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		// The helper sees the result first; super runs only when there is no helper or it did not
		// handle the code.
		if (!(permissionHelper != null && permissionHelper.onPermissionsResult(requestCode, permissions, grantResults))) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
	@Override
	protected void onResume() {
		resumed = true;
		super.onResume();
		// Labels are only refreshed when a session exists; otherwise they keep what they showed.
		if (TrackingInstant.hasSession()) {
			TextView tv = (TextView) findViewById(R.id.tv_points);
			tv.setText(String.valueOf(BuddyStore.latestSeq));

			tv = (TextView) findViewById(R.id.tv_gifts);
			tv.setText(String.valueOf(ChatService.ngRating));	
			if (avHelper != null) {
				avHelper.levelView.setText("Lv "+BuddyStore.getLatestSubIndexLabel());
			}
		} 





	}




	@Override
	protected void onStart() {
		super.onStart();
		// Registered as not exported, so broadcasts from other apps cannot reach it; onStop
		// unregisters it.
		ContextCompat.registerReceiver(this, messageReceiver, actionFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver( messageReceiver );
	}

	/**
	 * Gives other classes in the package access to the private controller.
	 */
	static ProfileViewController getProfileController(MyProfileActivity activity) {
		return activity.avHelper;
	}

}
