/*
 * Update listener for an abuse report upload: shows a long toast with the code when it is
 * non-zero, then clears the owner's report upload state on the UI thread.
 */
package live.aha.activity;

import app.billing.AppUtil;
import app.call.ui.UpdateListener;

final class DeviceInfo implements UpdateListener {
        final AbuseReportListener listener;
		
		DeviceInfo(final AbuseReportListener arl) {
			this.listener = arl;
		}
		
		@Override
		public final void onUpdate(final int errCode, final Object obj) {
			if (errCode != 0) {
				AppUtil.showLongToast(listener.owner.activity, "ERROR:" + errCode);
			}
			
			// Clearing happens on success and failure alike, and runOnUiThread runs it on the UI
			// thread whatever thread delivers the update.
			listener.owner.activity.runOnUiThread(new Runnable() {

				@Override
				public final void run() {
					BattleCallPanel.clearReportUploadState(listener.owner);
				}
				
			});
			
		}
    }
