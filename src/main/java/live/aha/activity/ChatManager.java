/*
 * Runnable that hides the report button in the owner's activity.
 */
package live.aha.activity;

import android.app.Activity;
import android.view.View;

import live.brainbattle.R;

final class ChatManager implements Runnable {
		final AbuseReportListener listener;
		
		ChatManager(final AbuseReportListener arl) {
			this.listener = arl;
		}
		
		@Override
	    public final void run() {
			// Any failure, such as a null activity or a layout without bt_report, is printed and
			// ignored, so the runnable never throws.
			try {
				final Activity chatAct = listener.owner.activity;
				chatAct.findViewById(R.id.bt_report).setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
