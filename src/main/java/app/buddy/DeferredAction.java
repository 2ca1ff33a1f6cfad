/*
 * A deferred task whose kind selects the work, and run casts the activity to match. Kind 0 needs a
 * ChatActivity: it fetches buddy info for targetId, and ChatResultCallback receives the result.
 * Any other kind needs a ProfileOthersNewActivity: it requests that user's profile through
 * ProfileStringUpdateListener.
 */
package app.buddy;

import com.velbetro.sayhi.ChatActivity;
import com.velbetro.sayhi.IMWrapper;
import com.velbetro.sayhi.SwipeActionBarActivity;
import com.velbetro.sayhi.profile.ProfileOthersNewActivity;

import app.api.request.OthersProfileRequest;
import app.call.ui.PendingTask;
import profile.ProfileStringUpdateListener;

public final class DeferredAction implements PendingTask{
	
	public final int kind;
	public final String targetId;
	public final SwipeActionBarActivity activity;
	
	public DeferredAction(SwipeActionBarActivity activity, String targetId, int kind) {
		this.kind = kind;
		this.activity = activity;
		this.targetId = targetId;
	}

	@Override
	public final void run() {
		switch(kind) {
		case 0: {
			ChatActivity chatActivity = (ChatActivity) activity;
			IMWrapper.getInstance().fetchBuddyInfo(chatActivity, targetId,
					new ChatResultCallback(chatActivity));
			break;
		}
		default: {
			ProfileOthersNewActivity profileActivity = (ProfileOthersNewActivity) activity;
			// Only the profile request is wrapped; its failures are printed and not rethrown.
			try {
				OthersProfileRequest.fetchProfile(profileActivity, targetId,
						new ProfileStringUpdateListener(profileActivity, targetId));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		} 
	}
}
