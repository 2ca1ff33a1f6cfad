// Stand-in for the AppRTC demo's org.appspot.apprtc.AppRTCClient: the signalling client interface, its
// room and signalling parameters and its callbacks (with the app's added onWebSocketMessage for app events).
package org.appspot.apprtc;

import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

import java.util.List;

public interface AppRTCClient {

    class RoomConnectionParameters {
        public final String roomUrl;
        public final String roomId;
        public final boolean loopback;

        public RoomConnectionParameters(String roomUrl, String roomId, boolean loopback) {
            this.roomUrl = roomUrl;
            this.roomId = roomId;
            this.loopback = loopback;
        }
    }

    void connectToRoom(RoomConnectionParameters connectionParameters);

    void sendOfferSdp(final SessionDescription sdp);

    void sendAnswerSdp(final SessionDescription sdp);

    void sendLocalIceCandidate(final IceCandidate candidate);

    void sendLocalIceCandidateRemovals(final IceCandidate[] candidates);

    void disconnectFromRoom();

    class SignalingParameters {
        public final boolean initiator;
        public final String clientId;
        public final String wssUrl;
        public final SessionDescription offerSdp;
        public final List<IceCandidate> iceCandidates;

        public SignalingParameters(boolean initiator, String clientId, String wssUrl,
                                   SessionDescription offerSdp, List<IceCandidate> iceCandidates) {
            this.initiator = initiator;
            this.clientId = clientId;
            this.wssUrl = wssUrl;
            this.offerSdp = offerSdp;
            this.iceCandidates = iceCandidates;
        }
    }

    interface SignalingEvents {
        void onConnectedToRoom(final SignalingParameters params);

        void onRemoteDescription(final SessionDescription sdp);

        void onRemoteIceCandidate(final IceCandidate candidate);

        void onRemoteIceCandidatesRemoved(final IceCandidate[] candidates);

        void onChannelClose();

        void onChannelError(final String description);

        /** An app event (a JSON object with its kind in "e") that came over the signalling socket. */
        void onWebSocketMessage(String message, JSONObject json);
    }
}
