/*
 * Serves two callback roles for several screens, casting target to the type each role needs. As an
 * update listener it branches on actionType: type 0 sends the update object as a chat message, and
 * type 2 forwards the result to FirstTimeLoginActivity. Type 3 may start a MainTask on the
 * ChatService executor, and any other type, including 1, may post UI task 2 on a RankListActivity.
 * As an activity-result callback it needs a settings-fragment target, whatever actionType holds.
 */
package com.velbetro.sayhi;

import android.app.Activity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import live.brainbattle.FirstTimeLoginActivity;
import live.brainbattle.MainActivity;
import live.brainbattle.RankListActivity;
import live.brainbattle.UiTaskRunnable;

import app.call.AvatarHelper;
import app.call.ui.UpdateListener;
import app.main.MainTask;
import app.task.TaskRunnable;

public final class UpdateResultCallback 
implements UpdateListener, ActivityResultCallback {
	public final int actionType;

	public final Object target;

	@Override
	public final void onUpdate(int msgWhat, Object msgObj) {

		switch (actionType) {
		case 0:
			((ChatActivity) target).sendMessage((String) msgObj, false);
			break;
		case 2:
			FirstTimeLoginActivity.onLocationResult((FirstTimeLoginActivity) target, msgWhat, msgObj);
			break;
		case 3:
			{
				MainActivity activity = (MainActivity) target;
				// Type 3 starts the task only when msgWhat is 0 and msgObj is a positive Integer.
				// For example, msgWhat 0 with 5 starts it, while 0, -1 or a String does nothing.
				if (msgWhat == 0 && msgObj != null) {
					try {
						if (msgObj instanceof Integer && ((Integer) msgObj).intValue() > 0) {
							MainTask task = new MainTask(activity);
							ChatService.executor.execute(new TaskRunnable(task));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			break;
		default:
			{
				Activity activity = (RankListActivity) target;
				// Only msgWhat 0 posts the UI task; other codes are ignored.
				if (msgWhat == 0) {
					activity.runOnUiThread(new UiTaskRunnable(2, activity));
				}
			}
			break;
		}
	}
	@Override
	public final void onActivityResult(Object obj) {
		SettingsNewActivity.SettingsFragment fragment = (SettingsNewActivity.SettingsFragment) target;
		ActivityResult result = (ActivityResult) obj;
		Activity activity = fragment.getActivity();
		// A fragment with no activity, or a null result, causes the result to be dropped.
		if (activity != null && result != null) {
			int resultCode = result.getResultCode();
			// Result code 1 is passed on to the caller before finishing. 167 (the feedback button)
			// opens the feedback mail. Any other code is ignored.
			if (resultCode == 1) {
				activity.setResult(1);
				activity.finish();
			} else if (resultCode == 167) {
				AvatarHelper.sendFeedbackEmail(activity);
			}
		}
	}
	/**
	 * 
	 * @param actionType 0--->ChatActivity
	 */
	public UpdateResultCallback(int actionType, Object target) {
		this.actionType = actionType;
		this.target = target;
	}

}
