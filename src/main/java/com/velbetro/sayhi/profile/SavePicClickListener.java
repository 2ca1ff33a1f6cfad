/*
 * Saves the image the viewer was opened with. The intent's data is read as a file path and
 * exported through AppUtil.exportImage with the PermissionRequester, and then a long toast reports
 * the save.
 */
package com.velbetro.sayhi.profile;

import android.app.Activity;
import android.view.View;

import java.io.File;

import live.brainbattle.R;

import app.billing.AppUtil;
import app.billing.PermissionRequester;
import app.call.ui.UpdateListener;

final class SavePicClickListener implements View.OnClickListener {
	private final Activity activity;
	private final PermissionRequester target;

	SavePicClickListener(Activity activity, PermissionRequester target) {
		this.activity = activity;
		this.target = target;
	}

	@Override
	public void onClick(View v) {
		final String path = activity.getIntent().getData().toString();
		File destImage = new File(path);

		AppUtil.exportImage(activity, target, destImage, new UpdateListener() {
			@Override
			public void onUpdate(int id, Object res) {
				// The toast is shown for whatever id the export reports.
				AppUtil.showLongToast(activity, R.string.pic_saved);
			}
		});
	}
}
