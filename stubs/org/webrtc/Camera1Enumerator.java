// Stand-in for WebRTC's org.webrtc.Camera1Enumerator: one front and one back camera that send no frames.
package org.webrtc;

public class Camera1Enumerator implements CameraEnumerator {
    static final String FRONT = "front";
    static final String BACK = "back";

    private final boolean captureToTexture;

    public Camera1Enumerator(boolean captureToTexture) {
        this.captureToTexture = captureToTexture;
    }

    @Override
    public String[] getDeviceNames() {
        // These names are fixed; WebRTC's Camera1Enumerator names each device that
        // android.hardware.Camera reports.
        return new String[]{FRONT, BACK};
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        return FRONT.equals(deviceName);
    }

    @Override
    public CameraVideoCapturer createCapturer(final String deviceName,
                                              CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        return new CameraVideoCapturer() {
            @Override
            public String getDeviceName() {
                return deviceName;
            }

            @Override
            public boolean isFrontFacing() {
                return FRONT.equals(deviceName);
            }
        };
    }
}
