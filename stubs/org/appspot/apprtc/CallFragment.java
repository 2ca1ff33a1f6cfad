// Stand-in for the AppRTC demo's org.appspot.apprtc.CallFragment: only its call-control callback type is used.
package org.appspot.apprtc;

import org.webrtc.RendererCommon;

public class CallFragment {

    public interface OnCallEvents {
        void onCallHangUp();

        void onCameraSwitch();

        void onVideoScalingSwitch(RendererCommon.ScalingType scalingType);

        void onCaptureFormatChange(int width, int height, int framerate);

        boolean onToggleMic();
    }
}
