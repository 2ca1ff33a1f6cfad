/*
 * Deletes the image file the viewer was opened with, and the small icon whose name
 * MessageProtocol.makeSmallIconName derives from that path. It then finishes with RESULT_OK.
 */
package com.velbetro.sayhi.profile;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.io.File;

import app.buddy.MessageProtocol;

final class DeletePicClickListener implements View.OnClickListener {

	private final Activity activity;

	DeletePicClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// delete file
		final String path = activity.getIntent().getData().toString();
		// File.delete returns false on failure and that result is ignored, so the activity
		// finishes with RESULT_OK either way.
		new File(path).delete();
		// also delete small pic
		final String spath = MessageProtocol.makeSmallIconName(path);
		new File(spath).delete();
		final Intent i = new Intent();
		// Both extras are copied from the launching intent into the result, and the long one
		// becomes -1 when it was absent.
		i.putExtra("live.10.dt", activity.getIntent().getLongExtra("live.10.dt", -1));
		i.putExtra("live.10.dt2", activity.getIntent().getStringExtra("live.10.dt2"));
		activity.setResult(Activity.RESULT_OK, i);
		activity.finish();
	}
}
