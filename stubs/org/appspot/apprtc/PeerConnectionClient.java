// Stand-in for the AppRTC demo's org.appspot.apprtc.PeerConnectionClient: no media engine. It makes offer and
// answer SDP text, gives one local ICE candidate, reports ICE connected once both descriptions are set, and then
// hands the remote sink (and the local sink while a camera runs) a frame so renderers see video start.
// Events come on its own thread, as the real client's do.
package org.appspot.apprtc;

import android.content.Context;

import org.webrtc.CameraVideoCapturer;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Every public method except createPeerConnectionFactory queues its work on the one static
 * executor, so work runs in call order and events fire on that thread. Nothing here reaches a
 * native peer connection: settings for audio, bitrate, camera and video source only change fields,
 * where the real client applies them to tracks, senders and capturers.
 */
public class PeerConnectionClient {

    public static class DataChannelParameters {
        public final boolean ordered;
        public final int maxRetransmitTimeMs;
        public final int maxRetransmits;
        public final String protocol;
        public final boolean negotiated;
        public final int id;

        public DataChannelParameters(boolean ordered, int maxRetransmitTimeMs, int maxRetransmits,
                                     String protocol, boolean negotiated, int id) {
            this.ordered = ordered;
            this.maxRetransmitTimeMs = maxRetransmitTimeMs;
            this.maxRetransmits = maxRetransmits;
            this.protocol = protocol;
            this.negotiated = negotiated;
            this.id = id;
        }
    }

    public static class PeerConnectionParameters {
        public final boolean videoCallEnabled;
        public final boolean loopback;
        public final boolean tracing;
        public final int videoWidth;
        public final int videoHeight;
        public final int videoFps;
        public final int videoMaxBitrate;
        public final String videoCodec;
        public final boolean videoCodecHwAcceleration;
        public final boolean videoFlexfecEnabled;
        public final int audioStartBitrate;
        public final String audioCodec;
        public final boolean noAudioProcessing;
        public final boolean aecDump;
        public final boolean saveInputAudioToFile;
        public final boolean useOpenSLES;
        public final boolean disableBuiltInAEC;
        public final boolean disableBuiltInAGC;
        public final boolean disableBuiltInNS;
        public final boolean disableWebRtcAGCAndHPF;
        public final boolean enableRtcEventLog;
        public final DataChannelParameters dataChannelParameters;

        public PeerConnectionParameters(boolean videoCallEnabled, boolean loopback, boolean tracing,
                                        int videoWidth, int videoHeight, int videoFps, int videoMaxBitrate, String videoCodec,
                                        boolean videoCodecHwAcceleration, boolean videoFlexfecEnabled, int audioStartBitrate,
                                        String audioCodec, boolean noAudioProcessing, boolean aecDump, boolean saveInputAudioToFile,
                                        boolean useOpenSLES, boolean disableBuiltInAEC, boolean disableBuiltInAGC,
                                        boolean disableBuiltInNS, boolean disableWebRtcAGCAndHPF, boolean enableRtcEventLog,
                                        DataChannelParameters dataChannelParameters) {
            this.videoCallEnabled = videoCallEnabled;
            this.loopback = loopback;
            this.tracing = tracing;
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            this.videoFps = videoFps;
            this.videoMaxBitrate = videoMaxBitrate;
            this.videoCodec = videoCodec;
            this.videoCodecHwAcceleration = videoCodecHwAcceleration;
            this.videoFlexfecEnabled = videoFlexfecEnabled;
            this.audioStartBitrate = audioStartBitrate;
            this.audioCodec = audioCodec;
            this.noAudioProcessing = noAudioProcessing;
            this.aecDump = aecDump;
            this.saveInputAudioToFile = saveInputAudioToFile;
            this.useOpenSLES = useOpenSLES;
            this.disableBuiltInAEC = disableBuiltInAEC;
            this.disableBuiltInAGC = disableBuiltInAGC;
            this.disableBuiltInNS = disableBuiltInNS;
            this.disableWebRtcAGCAndHPF = disableWebRtcAGCAndHPF;
            this.enableRtcEventLog = enableRtcEventLog;
            this.dataChannelParameters = dataChannelParameters;
        }
    }

    public interface PeerConnectionEvents {
        void onLocalDescription(final SessionDescription sdp);

        void onIceCandidate(final IceCandidate candidate);

        void onIceCandidatesRemoved(final IceCandidate[] candidates);

        void onIceConnected();

        void onIceDisconnected();

        void onPeerConnectionClosed();

        void onPeerConnectionStatsReady(final StatsReport[] reports);

        void onPeerConnectionError(final String description);
    }

    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private final PeerConnectionParameters peerConnectionParameters;
    private final PeerConnectionEvents events;
    private boolean factoryCreated;
    private boolean connectionCreated;
    private VideoSink localSink;
    private VideoSink remoteSink;
    private CameraVideoCapturer videoCapturer;
    private boolean videoSourceStopped;
    private boolean frontCamera = true;
    private boolean enableAudio = true;
    private SessionDescription localSdp;
    private SessionDescription remoteSdp;
    private final List<IceCandidate> remoteCandidates = new ArrayList<>();
    private boolean iceConnected;
    private boolean closed;
    private int videoMaxBitrate;

    public PeerConnectionClient(Context appContext, EglBase eglBase,
                                PeerConnectionParameters peerConnectionParameters, PeerConnectionEvents events) {
        this.peerConnectionParameters = peerConnectionParameters;
        this.events = events;
        this.videoMaxBitrate = peerConnectionParameters.videoMaxBitrate;
    }

    /**
     * Only sets a flag, on the caller's thread; the options are ignored and, unlike the real
     * client, no native factory is built.
     */
    public void createPeerConnectionFactory(PeerConnectionFactory.Options options) {
        factoryCreated = true;
    }

    public void createPeerConnection(final VideoSink localRender, final VideoSink remoteSink,
                                     final CameraVideoCapturer videoCapturer, final AppRTCClient.SignalingParameters signalingParameters) {
        executor.execute(() -> {
            if (!factoryCreated) {
                events.onPeerConnectionError("Peerconnection factory is not created");
                return;
            }
            this.localSink = localRender;
            this.remoteSink = remoteSink;
            this.videoCapturer = videoCapturer;
            connectionCreated = true;
            closed = false;
            if (videoCapturer != null && peerConnectionParameters.videoCallEnabled) {
                deliverFrame(localSink);
            }
        });
    }

    public void createOffer() {
        executor.execute(() -> createSdp(SessionDescription.Type.OFFER));
    }

    public void createAnswer() {
        executor.execute(() -> {
            if (remoteSdp == null) {
                events.onPeerConnectionError("createSDP error: no remote offer");
                return;
            }
            createSdp(SessionDescription.Type.ANSWER);
        });
    }

    public void setRemoteDescription(final SessionDescription sdp) {
        executor.execute(() -> {
            if (!connectionCreated || closed) {
                return;
            }
            remoteSdp = sdp;
            checkIceConnected();
        });
    }

    public void addRemoteIceCandidate(final IceCandidate candidate) {
        executor.execute(() -> {
            if (connectionCreated && !closed) {
                // Stored candidates are never read, so they take no part in connecting, unlike the
                // real client, which hands them to the native peer connection.
                remoteCandidates.add(candidate);
            }
        });
    }

    public void removeRemoteIceCandidates(final IceCandidate[] candidates) {
        executor.execute(() -> {
            for (IceCandidate candidate : candidates) {
                for (int i = remoteCandidates.size() - 1; i >= 0; i--) {
                    if (remoteCandidates.get(i).sdp.equals(candidate.sdp)) {
                        remoteCandidates.remove(i);
                    }
                }
            }
        });
    }

    public void setAudioEnabled(final boolean enable) {
        // Only the flag changes and nothing reads it, so no audio track is muted as in the real
        // client.
        executor.execute(() -> enableAudio = enable);
    }

    public void setVideoMaxBitrate(final Integer maxBitrateKbps) {
        // The value is stored but never read, so, unlike the real client, no video sender's
        // encoding limit changes.
        executor.execute(() -> {
            if (maxBitrateKbps != null) {
                videoMaxBitrate = maxBitrateKbps;
            }
        });
    }

    public void switchCamera(final CameraVideoCapturer.CameraSwitchHandler handler) {
        executor.execute(() -> {
            if (videoCapturer == null || !peerConnectionParameters.videoCallEnabled || closed) {
                handler.onCameraSwitchError("Will not switch camera, video capturer is not a camera");
                return;
            }
            // No camera switches here: only the flag flips, and the handler hears of success at
            // once on the executor thread.
            frontCamera = !frontCamera;
            handler.onCameraSwitchDone(frontCamera);
        });
    }

    public void changeCaptureFormat(final int width, final int height, final int framerate) {
        executor.execute(() -> {
            if (videoCapturer != null && !videoSourceStopped) {
                // The framerate is ignored; instead of adapting a video source as the real client
                // does, one frame of the asked size goes to the local sink.
                deliverFrame(localSink, width, height);
            }
        });
    }

    public void stopVideoSource() {
        // Only a flag: no capture stops, but later format changes give no frame until
        // startVideoSource clears it.
        executor.execute(() -> videoSourceStopped = true);
    }

    public void startVideoSource() {
        executor.execute(() -> {
            if (videoSourceStopped) {
                videoSourceStopped = false;
                if (videoCapturer != null) {
                    deliverFrame(localSink);
                }
            }
        });
    }

    public void close() {
        executor.execute(() -> {
            closed = true;
            connectionCreated = false;
            iceConnected = false;
            localSdp = null;
            remoteSdp = null;
            remoteCandidates.clear();
            localSink = null;
            remoteSink = null;
            videoCapturer = null;
            events.onPeerConnectionClosed();
        });
    }

    private void createSdp(SessionDescription.Type type) {
        if (!connectionCreated || closed) {
            return;
        }
        final StringBuilder sb = new StringBuilder();
        sb.append("v=0\r\n")
                .append("o=- ").append(Math.abs(new Random().nextLong())).append(" 2 IN IP4 127.0.0.1\r\n")
                .append("s=-\r\nt=0 0\r\n")
                .append("m=audio 9 UDP/TLS/RTP/SAVPF 111\r\na=mid:audio\r\n")
                .append("a=rtpmap:111 ").append(peerConnectionParameters.audioCodec == null
                        ? "opus" : peerConnectionParameters.audioCodec).append("/48000/2\r\n");
        if (peerConnectionParameters.videoCallEnabled) {
            sb.append("m=video 9 UDP/TLS/RTP/SAVPF 96\r\na=mid:video\r\n")
                    .append("a=rtpmap:96 ").append(peerConnectionParameters.videoCodec == null
                            ? "VP8" : peerConnectionParameters.videoCodec).append("/90000\r\n");
        }
        localSdp = new SessionDescription(type, sb.toString());
        events.onLocalDescription(localSdp);
        events.onIceCandidate(new IceCandidate("audio", 0,
                "candidate:1 1 udp 2122260223 127.0.0.1 " + (40000 + new Random().nextInt(20000)) + " typ host"));
        checkIceConnected();
    }

    private void checkIceConnected() {
        // ICE counts as connected the first time both descriptions are set, with no candidates
        // needed, unlike real ICE checks.
        if (iceConnected || localSdp == null || remoteSdp == null) {
            return;
        }
        iceConnected = true;
        events.onIceConnected();
        if (peerConnectionParameters.videoCallEnabled) {
            deliverFrame(remoteSink);
        }
    }

    private void deliverFrame(VideoSink sink) {
        deliverFrame(sink, peerConnectionParameters.videoWidth, peerConnectionParameters.videoHeight);
    }

    private static void deliverFrame(VideoSink sink, int width, int height) {
        if (sink != null) {
            sink.onFrame(new VideoFrame(width > 0 ? width : 640, height > 0 ? height : 480, 0));
        }
    }
}
