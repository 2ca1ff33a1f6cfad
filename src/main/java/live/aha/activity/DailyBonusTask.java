/*
 * Runnable whose behaviour is chosen by an integer type. Type 0 loads the call's avatar into an
 * ImageView. Type 1 sends a bonus request and reports the outcome to an UpdateListener. Any other
 * type forwards a match cancellation to MatchFlipActivityApp. The owner and arg fields are cast
 * according to type, so a caller must pair them correctly or a ClassCastException follows.
 */
package live.aha.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.ImageView;

import app.buddy.AppPrefs;
import app.buddy.BuddyStore;
import app.call.ui.UpdateListener;
import app.chat.QuizQuestion;
import app.request.BaseRequest;
import app.request.CdbnRequest;
import app.request.ConnectionChecker;

import com.velbetro.sayhi.ChatService;

import java.util.concurrent.ExecutorService;

public final class DailyBonusTask implements Runnable {
	
	/**
	 * Only 0 and 1 have their own branches; every other value, negative ones included, goes to the
	 * default branch.
	 */
	public final int type;
	public final Object owner;
	public final Object arg;

	@Override
	public final void run() {
		switch (type) {
		case 0 : 
			final SmileyClickListener scl = (SmileyClickListener)this.owner;
            final ImageView view = (ImageView)this.arg;
			try {
				// Any failure while loading the avatar is printed, and the task ends without
				// rethrowing.
				SoloCallingActivity scActivity = scl.activity;
				scActivity.callInfo.loadAvatar(scActivity, view);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			break;
			
		case 1 : {
			final Context ctx = (Context)this.owner;	
			final UpdateListener callback = (UpdateListener)this.arg;
			BaseRequest request;
			int result;
			try {
				// The request uses the current session id; execute returns 0 on success, and any
				// other code is handled after this try block.
				request = new CdbnRequest(ConnectionChecker.sessionId);
				result = request.execute();
				if (result == 0) {
					int defaultValue = AppPrefs.DEFAULT_VALUE;
					try {
						// Stores the time of this successful request; a preference failure is
						// ignored so it never stops the callback.
						SharedPreferences.Editor editor = ctx.getSharedPreferences("", 0).edit();
						editor.putLong("corgdb", System.currentTimeMillis());
						editor.apply();
					} catch (Exception ignore) {
					}
					int pointsLeft;
					try {
						pointsLeft = request.json.getInt("");
					} catch (Exception e) {
						Log.e("IRequest", "ERROR in getPointsLeft");
						// -1 marks the points as unreadable, and the check below then skips the
						// callback altogether.
						pointsLeft = -1;
					}
					long time = request.json.getLong("");
					if (pointsLeft > -1) {
						if (BuddyStore.updateLatestSeq(pointsLeft, time)) {
							final ExecutorService executor = ChatService.executor;
						}
						int bonusResult;
						try {
							bonusResult = request.json.getInt("");
						} catch (Exception e) {
							Log.e("IRequest", "ERROR in getBonusResult");
							// An unreadable bonus falls back to 0, so the listener still receives
							// onUpdate(0, 0).
							bonusResult = 0;
						}
						callback.onUpdate(0, bonusResult);
					}
					return;
				}
			} catch (Exception e) {
				// An exception from execute or from reading the time ends the task with no
				// callback at all.
				e.printStackTrace();
				return;
			}
			// the request failed: report the error code only when the response holds a positive value
			long bonus = 0L;
			try {
				long pending;
				try {
					pending = request.json.getLong("");
				} catch (Exception e) {
					Log.e("IRequest", "ERROR in getBonusResult");
					pending = 0L;
				}
				// A non-positive value, including 0 from the read fallback, ends the task without
				// notifying the listener.
				if (pending <= 0L) {
					return;
				}
				try {
					bonus = request.json.getLong("");
				} catch (Exception e) {
					Log.e("IRequest", "ERROR in getBonusResult");
				}
				// Passes the non-zero request code, together with the bonus, which stays 0 when it
				// could not be read.
				callback.onUpdate(result, bonus);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
			
		default :
			// Default branch: owner must be a MatchFlipActivityApp and arg a QuizQuestion.
			MatchFlipActivityApp.onMatchCancelled((MatchFlipActivityApp)this.owner, (QuizQuestion)this.arg);
			break;
		}

	}

	public DailyBonusTask(Object owner, int type, Object arg) {
		this.type = type;
		this.owner = owner;
		this.arg = arg;
	}

}
