// Stand-in for WebRTC's org.webrtc.voiceengine.WebRtcAudioTrack: keeps the process-wide speaker mute switch.
package org.webrtc.voiceengine;

public class WebRtcAudioTrack {
    private static volatile boolean speakerMute;

    public static void setSpeakerMute(boolean mute) {
        speakerMute = mute;
    }

    public static boolean isSpeakerMute() {
        return speakerMute;
    }
}
