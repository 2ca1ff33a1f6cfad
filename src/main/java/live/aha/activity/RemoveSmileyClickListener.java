/*
 * Runnable that passes the helper's current audio device to its session through updateSoundDevice.
 */
package live.aha.activity;

final class RemoveSmileyClickListener implements Runnable {
		final VideoChatViewHelper helper;
		RemoveSmileyClickListener(VideoChatViewHelper helper) {
			this.helper = helper;
		}

		@Override
		public final void run() {
			VideoChatViewHelper.getSession(helper).updateSoundDevice(VideoChatViewHelper.getAudioDevice(helper));
		}
		
		
	}
