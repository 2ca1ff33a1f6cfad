/*
 * Wraps one OkHttp WebSocket together with its own client and a connected flag that only
 * WsListener writes, through setConnected. Construction starts the connection at once, and
 * callbacks reach the listener until clearListener drops it.
 */
package com.velbetro.sayhi;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;

public final class WsSocket {
    private boolean connected = false;
    private final WebSocket webSocket;
    private final OkHttpClient client;
    private Listener listener;

    public WsSocket(String url, Listener listener) {
        this.listener = listener;
        this.client = new OkHttpClient.Builder().build();
        this.webSocket = this.client.newWebSocket(new Request.Builder().url(url).build(), new WsListener(this));
    }

    public final void close() {
        this.webSocket.close(1000, "close");
        // Each socket owns its client, so shutting down that client's dispatcher executor after
        // queuing the close frame (code 1000) lets its threads end.
        this.client.dispatcher().executorService().shutdown();
    }

    /**
     * Declares no methods; WsListener casts the listener to WsManager to call it.
     */
    public interface Listener {
    }

    static Listener getListener(WsSocket wsSocket) {
        return wsSocket.listener;
    }

    static void setConnected(WsSocket wsSocket, boolean connected) {
        wsSocket.connected = connected;
    }

    public final boolean isConnected() {
        return this.connected;
    }

    public final void send(String str) {
        this.webSocket.send(str);
    }

    public final void clearListener() {
        this.listener = null;
    }
}
