/*
 * Dialog button handler that calls AvatarHelper.openBuyPoints with the host's activity and then
 * closes that activity, whichever button was pressed.
 */
package com.velbetro.sayhi.profile;

import android.content.DialogInterface;

import app.call.AvatarHelper;

public final class ConfirmFinishListener implements DialogInterface.OnClickListener {
	public final ProfileOthersNewActivity.ProfileDialogHost host;

	public ConfirmFinishListener(ProfileOthersNewActivity.ProfileDialogHost host) {
		this.host = host;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		
		AvatarHelper.openBuyPoints(host.activity);
		host.activity.finish();
	}
}
