/*
 * Dialog button handler that closes the host's activity, whichever button was pressed.
 */
package com.velbetro.sayhi.profile;

import android.content.DialogInterface;

public final class CancelFinishListener implements DialogInterface.OnClickListener {
	public final ProfileOthersNewActivity.ProfileDialogHost host;

	public CancelFinishListener(ProfileOthersNewActivity.ProfileDialogHost host) {
		this.host = host;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		
		host.activity.finish();
	}
}
