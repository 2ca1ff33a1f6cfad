/*
 * Frame listener for the renderer: every rendered frame triggers
 * VideoChatViewHelper.postRendererBackground with the flag stored at construction.
 */
package live.aha.activity;

import android.graphics.Bitmap;

import org.webrtc.AHAEglRenderer;

final class AddSmileyClickListener implements AHAEglRenderer.FrameListener {
		final VideoChatViewHelper helper;
		final boolean readyToStart;
		AddSmileyClickListener(VideoChatViewHelper helper, boolean b) {
			this.helper = helper;
			this.readyToStart = b;
		}

		@Override
		public final void onFrame(Bitmap output) {
			// The output bitmap is not read; only the frame's arrival matters, and the third
			// argument is always true here.
			VideoChatViewHelper.postRendererBackground(helper, readyToStart, true);
		}
		
	}
