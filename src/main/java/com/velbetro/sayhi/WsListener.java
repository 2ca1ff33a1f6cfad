/*
 * Bridges OkHttp's WebSocket callbacks to the owning WsSocket. Open, close and failure update the
 * socket's connected flag, and every callback is forwarded to the socket's listener, cast to
 * WsManager, unless that listener has been cleared.
 */
package com.velbetro.sayhi;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

final class WsListener extends WebSocketListener {
    final WsSocket owner;
    @Override
    public final void onClosed(WebSocket webSocket, int code, String reason) {
        super.onClosed(webSocket, code, reason);
        // The flag is set before notifying so the listener sees the new state. onFailure clears it
        // too, as OkHttp sends nothing more on a failed socket.
        WsSocket.setConnected(this.owner, false);
        // WsManager.start clears the listener when it replaces this socket, so late callbacks from
        // the old socket are dropped here.
        if (WsSocket.getListener(this.owner) != null) ((WsManager) WsSocket.getListener(this.owner)).onSocketClosed();
    }

    @Override
    public final void onFailure(WebSocket webSocket, Throwable t, Response response) {
        super.onFailure(webSocket, t, response);
        WsSocket.setConnected(this.owner, false);
        // The Throwable is wrapped in an Exception to fit the manager's onSocketFailed signature.
        if (WsSocket.getListener(this.owner) != null) ((WsManager) WsSocket.getListener(this.owner)).onSocketFailed(new Exception(t));
    }

    @Override
    public final void onMessage(WebSocket webSocket, String text) {
        super.onMessage(webSocket, text);
        // Text frames pass through unparsed; WsManager decodes the JSON.
        if (WsSocket.getListener(this.owner) != null) ((WsManager) WsSocket.getListener(this.owner)).onSocketMessage(text);
    }

    @Override
    public final void onOpen(WebSocket webSocket, Response response) {
        super.onOpen(webSocket, response);
        WsSocket.setConnected(this.owner, true);
        if (WsSocket.getListener(this.owner) != null) ((WsManager) WsSocket.getListener(this.owner)).onSocketOpened();
    }

    WsListener(WsSocket wsSocket) {
        super();
        owner = wsSocket;
    }
}
