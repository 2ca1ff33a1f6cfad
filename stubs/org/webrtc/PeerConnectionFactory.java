// Stand-in for WebRTC's org.webrtc.PeerConnectionFactory: only its Options holder is used.
package org.webrtc;

public class PeerConnectionFactory {

    public static class Options {
        public int networkIgnoreMask;
        public boolean disableEncryption;
        public boolean disableNetworkMonitor;
    }
}
