package live.aha.activity;

final class ApiRequest implements Runnable {
		final BattleCallPanel.GiftBoardCallback callback;
		final String hiNo;
		
		ApiRequest(BattleCallPanel.GiftBoardCallback b, String hiNo) {
			this.callback = b;
			this.hiNo = hiNo;
		}
		
		@Override
		public final void run() {
			if (BattleCallPanel.getReportUploadState(callback.panel) != null) {
				BattleCallPanel.getReportUploadState(callback.panel).onSuccess(hiNo);
			}
		}
	}
