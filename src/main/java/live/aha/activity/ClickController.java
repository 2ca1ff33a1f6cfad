/*
 * Runnable that clears the report upload state held for the listener's owner, through
 * BattleCallPanel.
 */
package live.aha.activity;

final class ClickController implements Runnable {
		final AbuseReportListener listener;
		
		ClickController(final AbuseReportListener arl) {
			this.listener = arl;
		}
		
		@Override
	    public final void run() {
			BattleCallPanel.clearReportUploadState(listener.owner);
		}
	}
