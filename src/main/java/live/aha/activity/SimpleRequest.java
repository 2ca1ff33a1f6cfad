/*
 * Runnable that stores a video path on the owner's report upload state, skipping the call when no
 * state exists.
 */
package live.aha.activity;

final class SimpleRequest implements Runnable {
		final GiftBoardCallback callback;
		final String hiNo;
		
		SimpleRequest(GiftBoardCallback b, String hiNo) {
			this.callback = b;
			this.hiNo = hiNo;
		}

		@Override
		public final void run() {
			// The state is read twice, once to test it and once to set the path.
			if (BattleCallPanel.getReportUploadState(callback.owner) != null) {
				BattleCallPanel.getReportUploadState(callback.owner).setVideoPath(hiNo);
			}
		}
	}
