/*
 * Runnable that stores a screenshot path on the owner's report upload state, but only when such a
 * state currently exists.
 */
package live.aha.activity;

final class ApiRequest implements Runnable {
		final GiftBoardCallback callback;
		final String hiNo;
		
		ApiRequest(GiftBoardCallback b, String hiNo) {
			this.callback = b;
			this.hiNo = hiNo;
		}
		
		@Override
		public final void run() {
			// With no report upload state in place, the path is dropped and nothing else happens.
			if (BattleCallPanel.getReportUploadState(callback.owner) != null) {
				BattleCallPanel.getReportUploadState(callback.owner).setScreenshotPath(hiNo);
			}
		}
	}
