package server;

/**
 * Starts the stand-in backend for a test (once per JVM) and hands back its state. Surefire's
 * argLine gives the JVM the hosts file and trust store the server writes, so the app's own
 * requests to the *.example hosts reach it.
 */
public final class TestServer {
    private TestServer() {
    }

    public static Backend backend() {
        try {
            return StandInServer.start().backend;
        } catch (Exception e) {
            throw new AssertionError("stand-in server did not start", e);
        }
    }
}
