// Stand-in for the AppRTC demo's org.appspot.apprtc.WebSocketRTCClient: room signalling for real, over HTTP
// and a WebSocket to the room server (the stand-in server in tests).
//   join:  POST <roomUrl>/join/<roomId>  -> {"result":"SUCCESS","params":{"is_initiator":"true"|"false",
//          "client_id":"..","wss_url":"wss://..","messages":["<msg json>",..]}}  (messages: what the peer
//          already sent, e.g. its offer and candidates)
//   socket: sends {"cmd":"register","roomid":..,"clientid":..}, then {"cmd":"send","msg":"<msg json>"};
//          receives {"msg":"<msg json>","error":""}
//   msg:   {"type":"offer"|"answer","sdp":..}, {"type":"candidate","label":n,"id":mid,"candidate":..},
//          {"type":"remove-candidates","candidates":[..]}, {"type":"bye"}, or an app event {"e":kind,..}
//   leave: POST <roomUrl>/leave/<roomId>/<clientId>
package org.appspot.apprtc;

import android.util.Log;

import app.chat.Event;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Work from each public call and from every socket callback runs on one single-thread executor, so
 * room state, the send queue and the socket fields are touched only there. Unlike the real client,
 * the join reply's ICE servers and peer connection config are never read, loopback mode has no
 * effect, and offers and candidates all travel over the socket instead of partly by HTTP POST.
 */
public class WebSocketRTCClient implements AppRTCClient {
    private static final String TAG = "WSRTCClient";

    private enum ConnectionState {NEW, CONNECTED, CLOSED, ERROR}

    private final SignalingEvents events;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final OkHttpClient http = new OkHttpClient();
    private RoomConnectionParameters connectionParameters;
    private ConnectionState roomState = ConnectionState.NEW;
    private boolean initiator;
    private String clientId;
    private WebSocket webSocket;
    private boolean socketOpen;
    private final List<String> sendQueue = new ArrayList<>();

    public WebSocketRTCClient(SignalingEvents events) {
        this.events = events;
    }

    @Override
    public void connectToRoom(RoomConnectionParameters connectionParameters) {
        this.connectionParameters = connectionParameters;
        executor.execute(this::connectToRoomInternal);
    }

    @Override
    public void disconnectFromRoom() {
        executor.execute(() -> {
            if (roomState == ConnectionState.CONNECTED) {
                send(jsonString("type", "bye"));
                post(connectionParameters.roomUrl + "/leave/" + connectionParameters.roomId + "/" + clientId);
            }
            roomState = ConnectionState.CLOSED;
            closeSocket();
        });
    }

    @Override
    public void sendOfferSdp(final SessionDescription sdp) {
        // Unlike the real client, a loopback room does not turn this offer into a local remote
        // answer, and the initiator's offer goes over the socket rather than by POST to the room
        // server.
        executor.execute(() -> sendSdp(sdp, "offer"));
    }

    @Override
    public void sendAnswerSdp(final SessionDescription sdp) {
        executor.execute(() -> sendSdp(sdp, "answer"));
    }

    @Override
    public void sendLocalIceCandidate(final IceCandidate candidate) {
        // Goes over the socket for either side, with no connected-state check, so before the join
        // finishes it waits in the queue; the real client POSTs an initiator's candidates to the
        // room server instead.
        executor.execute(() -> {
            try {
                send(toJson(candidate).put("type", "candidate").toString());
            } catch (JSONException e) {
                reportError("Candidate JSON error: " + e.getMessage());
            }
        });
    }

    @Override
    public void sendLocalIceCandidateRemovals(final IceCandidate[] candidates) {
        executor.execute(() -> {
            try {
                JSONArray array = new JSONArray();
                for (IceCandidate candidate : candidates) {
                    array.put(toJson(candidate));
                }
                send(new JSONObject().put("type", "remove-candidates").put("candidates", array).toString());
            } catch (JSONException e) {
                reportError("Candidate JSON error: " + e.getMessage());
            }
        });
    }

    /** Sends an app event to the peer over the room socket; before the socket is open it waits. */
    public void sendEvent(final Event event) {
        executor.execute(() -> {
            if (roomState == ConnectionState.NEW || roomState == ConnectionState.CONNECTED) {
                send(event.getJson().toString());
            }
        });
    }

    private void connectToRoomInternal() {
        final String url = connectionParameters.roomUrl + "/join/" + connectionParameters.roomId;
        final String body = post(url);
        if (body == null) {
            return;
        }
        try {
            JSONObject room = new JSONObject(body);
            String result = room.getString("result");
            if (!result.equals("SUCCESS")) {
                reportError("Room response error: " + result);
                return;
            }
            JSONObject params = room.getJSONObject("params");
            initiator = Boolean.parseBoolean(params.getString("is_initiator"));
            clientId = params.getString("client_id");
            String wssUrl = params.getString("wss_url");
            SessionDescription offerSdp = null;
            List<IceCandidate> iceCandidates = new ArrayList<>();
            JSONArray messages = params.optJSONArray("messages");
            for (int i = 0; messages != null && i < messages.length(); i++) {
                JSONObject message = new JSONObject(messages.getString(i));
                String type = message.optString("type");
                if (type.equals("offer") && !initiator) {
                    offerSdp = new SessionDescription(SessionDescription.Type.OFFER, message.getString("sdp"));
                } else if (type.equals("candidate")) {
                    iceCandidates.add(toIceCandidate(message));
                }
            }
            roomState = ConnectionState.CONNECTED;
            openSocket(wssUrl);
            events.onConnectedToRoom(new SignalingParameters(initiator, clientId, wssUrl, offerSdp, iceCandidates));
        } catch (JSONException e) {
            reportError("Room JSON parsing error: " + e.toString());
        }
    }

    private void openSocket(String wssUrl) {
        webSocket = http.newWebSocket(new Request.Builder().url(wssUrl).build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket ws, Response response) {
                executor.execute(() -> {
                    try {
                        ws.send(new JSONObject().put("cmd", "register")
                                .put("roomid", connectionParameters.roomId).put("clientid", clientId).toString());
                    } catch (JSONException e) {
                        reportError("WebSocket register JSON error: " + e.getMessage());
                        return;
                    }
                    socketOpen = true;
                    for (String message : sendQueue) {
                        sendNow(message);
                    }
                    sendQueue.clear();
                });
            }

            @Override
            public void onMessage(WebSocket ws, String text) {
                executor.execute(() -> onSocketMessage(text));
            }

            @Override
            public void onClosed(WebSocket ws, int code, String reason) {
                executor.execute(() -> {
                    socketOpen = false;
                    if (roomState == ConnectionState.CONNECTED) {
                        roomState = ConnectionState.CLOSED;
                        events.onChannelClose();
                    }
                });
            }

            @Override
            public void onFailure(WebSocket ws, Throwable t, Response response) {
                executor.execute(() -> {
                    socketOpen = false;
                    if (roomState == ConnectionState.CONNECTED) {
                        reportError("WebSocket error: " + t.getMessage());
                    }
                });
            }
        });
    }

    private void onSocketMessage(String text) {
        if (roomState != ConnectionState.CONNECTED) {
            return;
        }
        try {
            JSONObject wrapper = new JSONObject(text);
            String error = wrapper.optString("error");
            if (error.length() > 0) {
                reportError("WebSocket error message: " + error);
                return;
            }
            JSONObject json = new JSONObject(wrapper.getString("msg"));
            String type = json.optString("type");
            if (type.equals("candidate")) {
                events.onRemoteIceCandidate(toIceCandidate(json));
            } else if (type.equals("remove-candidates")) {
                JSONArray array = json.getJSONArray("candidates");
                IceCandidate[] candidates = new IceCandidate[array.length()];
                for (int i = 0; i < array.length(); ++i) {
                    candidates[i] = toIceCandidate(array.getJSONObject(i));
                }
                events.onRemoteIceCandidatesRemoved(candidates);
            } else if (type.equals("answer")) {
                if (initiator) {
                    events.onRemoteDescription(new SessionDescription(SessionDescription.Type.ANSWER, json.getString("sdp")));
                } else {
                    reportError("Received answer for call initiator: " + text);
                }
            } else if (type.equals("offer")) {
                if (!initiator) {
                    events.onRemoteDescription(new SessionDescription(SessionDescription.Type.OFFER, json.getString("sdp")));
                } else {
                    reportError("Received offer for call receiver: " + text);
                }
            } else if (type.equals("bye")) {
                roomState = ConnectionState.CLOSED;
                events.onChannelClose();
            } else if (json.has("e")) {
                events.onWebSocketMessage(json.getString("e"), json);
            } else {
                reportError("Unexpected WebSocket message: " + text);
            }
        } catch (JSONException e) {
            reportError("WebSocket message JSON parsing error: " + e.toString());
        }
    }

    private void sendSdp(SessionDescription sdp, String type) {
        if (roomState != ConnectionState.CONNECTED) {
            reportError("Sending " + type + " SDP in non connected state.");
            return;
        }
        try {
            send(new JSONObject().put("type", type).put("sdp", sdp.description).toString());
        } catch (JSONException e) {
            reportError("SDP JSON error: " + e.getMessage());
        }
    }

    /** Runs on the executor. Messages wait until the socket is open and registered. */
    private void send(String message) {
        if (socketOpen) {
            sendNow(message);
        } else {
            sendQueue.add(message);
        }
    }

    private void sendNow(String message) {
        try {
            webSocket.send(new JSONObject().put("cmd", "send").put("msg", message).toString());
        } catch (JSONException e) {
            reportError("WebSocket send JSON error: " + e.getMessage());
        }
    }

    /**
     * Only closes the socket and drops queued messages; the real client also sends a DELETE to the
     * socket server's post URL to end its registration.
     */
    private void closeSocket() {
        if (webSocket != null) {
            webSocket.close(1000, "bye");
            webSocket = null;
        }
        socketOpen = false;
        sendQueue.clear();
    }

    /** Returns the reply body, or null after reporting the error. */
    private String post(String url) {
        Request request = new Request.Builder().url(url)
                .post(RequestBody.create(new byte[0], MediaType.get("text/plain; charset=utf-8"))).build();
        try (Response response = http.newCall(request).execute()) {
            if (response.code() != 200) {
                reportError("Non-200 response to POST to URL: " + url + " : " + response.code());
                return null;
            }
            return response.body() == null ? "" : response.body().string();
        } catch (IOException e) {
            reportError("HTTP POST to " + url + " error: " + e.getMessage());
            return null;
        }
    }

    private void reportError(final String errorMessage) {
        Log.e(TAG, errorMessage);
        if (roomState != ConnectionState.ERROR) {
            roomState = ConnectionState.ERROR;
            events.onChannelError(errorMessage);
        }
    }

    private static String jsonString(String key, String value) {
        try {
            return new JSONObject().put(key, value).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    private static JSONObject toJson(IceCandidate candidate) throws JSONException {
        return new JSONObject().put("label", candidate.sdpMLineIndex).put("id", candidate.sdpMid)
                .put("candidate", candidate.sdp);
    }

    private static IceCandidate toIceCandidate(JSONObject json) throws JSONException {
        return new IceCandidate(json.getString("id"), json.getInt("label"), json.getString("candidate"));
    }
}
