/*
 * Extends the match-flip game screen to handle the other side declining or cancelling. onCreate
 * adds two actions to the inherited broadcast filter and reads the buddy and the room id from the
 * launch intent. onCustomAction reacts to those actions only once a session exists.
 */
package live.brainbattle;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import app.battle.ActivityRunnable;
import app.billing.AppUtil;
import app.chat.Contact;

import com.velbetro.sayhi.IMWrapper;

import live.aha.activity.MatchFlipActivityApp;

public class SoloGameActivityApp extends MatchFlipActivityApp {

	protected Contact buddy;

	@Override
	public final void showControls() {
		super.showControls();
		runOnUiThread(new ActivityRunnable(this, 1));
	}

	private String roomId;
	@Override
	protected final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These are the decline and remote-cancel actions that onCustomAction handles.
		filter.addAction("10.friend.decline");
		filter.addAction("10.friend.remotecel");
		final Intent i = getIntent();
		buddy = IMWrapper.getBuddyByHiNo(this, i.getStringExtra("live.10.dt"));
		final boolean isVideo = i.getBooleanExtra("org.appspot.apprtc.VIDEO_CALL", true);
		roomId = i.getStringExtra("org.appspot.apprtc.ROOMID");
		final Uri callStart = Uri.parse(i.getStringExtra("live.10.dt3"));
	}

	public static final int defaultValue = 0;

	@Override
	protected final void onCustomAction(final Intent intent, final String action) {try {if (session == null) return;
		if (action.equals("10.friend.decline")) {
			final String roomIdFromIntent = intent.getStringExtra("live.10.dt");
			if (roomIdFromIntent.equals(roomId)) {
				controller.stop();
				final int reason = intent.getIntExtra("live.10.dt2", 0);
				final String stopMesg;
				switch (reason) {
					case 2:
						stopMesg = getString(R.string.call_decline_network_slow, buddy.getDisplayName(this));
						break;
					case 1:
						stopMesg = getString(R.string.call_busy);
						break;
					case 0:
						stopMesg = getString(R.string.call_declined);
						break;
					default:
						stopMesg = getString(R.string.error_try_later);
						break;
				}
				AppUtil.showLongToast(this, stopMesg);
				onCallHangUp();
				finish();
			}
		} else if (action.equals("10.friend.remotecel")) {
			final String id = intent.getStringExtra("live.10.dt");
			// Compared with getRoomId() rather than the roomId field read in onCreate.
			if (id.equals(getRoomId())) {
				AppUtil.showLongToast(this, R.string.call_canceled);
				finish();
			}
		}
	}catch (Exception ignored) {
			ignored.printStackTrace();
		}}
}
