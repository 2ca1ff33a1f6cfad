package live.aha.activity;

final class ClickController implements Runnable {
		final BattleCallPanel.AbuseReportListener listener;
		
		ClickController(final BattleCallPanel.AbuseReportListener arl) {
			this.listener = arl;
		}
		
		@Override
	    public final void run() {
			BattleCallPanel.clearReportUploadState(listener.panel);
		}
	}
