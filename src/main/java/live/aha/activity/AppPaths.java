/*
 * Audio manager listener attached to a video chat helper that receives device change events and
 * takes no action on them.
 */
package live.aha.activity;

import java.util.Objects;
import java.util.Set;

import org.appspot.apprtc.AppRTCAudioManager;

final class AppPaths implements AppRTCAudioManager.AudioManagerEvents {
        final VideoChatViewHelper helper;

        @Override
        public final void onAudioDeviceChanged(
                AppRTCAudioManager.AudioDevice selectedAudioDevice,
                Set<AppRTCAudioManager.AudioDevice> availableAudioDevices) {
            // Both toString results are discarded; Objects.toString accepts null and returns
            // "null", so this callback cannot throw on null arguments.
            Objects.toString(availableAudioDevices);
            Objects.toString(selectedAudioDevice);
        }

		AppPaths(VideoChatViewHelper helper) {
			this.helper = helper;
		}
    }
