// Stand-in for WebRTC's org.webrtc.EglBase: no GL context is made; it only hands out a context token.
package org.webrtc;

public class EglBase {

    public static class Context {
    }

    private final Context context = new Context();
    private boolean released;

    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return context;
    }

    public void release() {
        released = true;
    }
}
