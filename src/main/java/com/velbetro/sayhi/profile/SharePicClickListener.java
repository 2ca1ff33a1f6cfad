/*
 * Shares the image the viewer was opened with. The intent's data is read as a file path and
 * exported through AppUtil.exportImage with the PermissionRequester, and the export result is
 * handed to a ShareImageTask.
 */
package com.velbetro.sayhi.profile;

import android.app.Activity;
import android.view.View;

import java.io.File;

import app.billing.AppUtil;
import app.billing.PermissionRequester;
import app.call.ui.UpdateListener;
import app.logging.Logger;
import profile.ShareImageTask;

final class SharePicClickListener implements View.OnClickListener {

	private final Activity activity;
	private final PermissionRequester target;

	SharePicClickListener(final Activity activity, final PermissionRequester target) {
		this.activity = activity;
		this.target = target;
	}

	@Override
	public void onClick(View view) {
		try {
			String path = activity.getIntent().getData().toString();
			File destImage = new File(path);

			AppUtil.exportImage(activity, target, destImage, new UpdateListener() {

				@Override
				public void onUpdate(final int id, final Object res) {
					// res is passed on as it is, whatever the id, and the task runs on the UI
					// thread.
					activity.runOnUiThread(new ShareImageTask(res, activity));
				}
			});
		} catch(final Exception e) {
			// An intent without data throws above and is only logged here, so the click has no
			// effect.
			Logger.error("ImgViewAct2", "ERROR in share pic",e);
		}
	}
}
