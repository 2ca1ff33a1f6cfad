// Stand-in for WebRTC's org.webrtc.CameraVideoCapturer: a camera that sends no frames.
package org.webrtc;

public interface CameraVideoCapturer {

    interface CameraEventsHandler {
    }

    interface CameraSwitchHandler {
        void onCameraSwitchDone(boolean isFrontCamera);

        void onCameraSwitchError(String errorDescription);
    }

    String getDeviceName();

    boolean isFrontFacing();
}
