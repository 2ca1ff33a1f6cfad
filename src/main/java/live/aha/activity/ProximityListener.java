/*
 * Proximity sensor listener that, on the UI thread, passes the inverted near state to
 * VideoChatViewHelper.acquireWakeLock.
 */
package live.aha.activity;

import org.appspot.apprtc.AppRTCAudioManager;

final class ProximityListener implements AppRTCAudioManager.ProximitySensorEvents {
		final VideoChatViewHelper helper;
		ProximityListener(VideoChatViewHelper helper) {
			this.helper = helper;
		}

		@Override
        public final void onProximitySensorState(final boolean isNear) {
			VideoChatViewHelper.getActivity(helper).runOnUiThread(new Runnable() {

	            @Override
				public final void run() {
	                try {
						// Near gives false and far gives true; any exception is printed and
						// dropped so the sensor callback is not disturbed.
						VideoChatViewHelper.acquireWakeLock(helper, !isNear);
					} catch (Exception e) {
						e.printStackTrace();
					}
	            }});
            
        }
	}
