package live.aha.activity;

import app.billing.AppUtil;
import app.call.ui.UpdateListener;

final class DeviceInfo implements UpdateListener {
        final BattleCallPanel.AbuseReportListener listener;
		
		DeviceInfo(final BattleCallPanel.AbuseReportListener arl) {
			this.listener = arl;
		}
		
		@Override
		public final void onUpdate(final int errCode, final Object obj) {
			if (errCode != 0) {
				AppUtil.showLongToast(listener.panel.activity, "ERROR:" + errCode);
			}
			
			listener.panel.activity.runOnUiThread(new Runnable() {

				@Override
				public final void run() {
					BattleCallPanel.clearReportUploadState(listener.panel);
				}
				
			});
			
		}
    }
