/*
 * Stands in for the app's backend (the *.example hosts): HTTPS on port 443 and plain HTTP on
 * port 80 of one loopback address, with the events WebSocket on the same ports. The app reaches
 * it through JVM settings, not through its host names: jdk.net.hosts.file names the hosts file
 * written here (every backend host mapped to the loopback address) and javax.net.ssl.trustStore
 * names the trust store written here for its own certificate, made at first start with the JDK's
 * keytool. Answers come from Backend.
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.TrustManagerFactory;

public final class StandInServer {
    /** Every backend host name the app uses. */
    static final String[] HOSTS = {
            "cdn0.example", "api.example", "cdn.example", "cdn-rank.example", "rs.app.example", "rs.example",
            "app.example", "cdn-icons.example", "cdn-plugins.example", "cdn1.example", "cdn2.example",
            "cdn3.example", "cdn4.example", "cdn5.example", "cdn6.example", "storage.example",
            "eu.api-server.example", "api.server.example", "quiz.example", "media.example", "images.example",
            "support.example", "banners.example",
            "offers.example", "www.rewards.example", "legal.example", "docs.example", "mail.example", "graph.example",
            "g.tenor.com"
    };
    private static final String PASSWORD = "changeit";
    private static final String WS_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

    private static StandInServer running;

    public final Backend backend = new Backend();
    public final String address;
    private final ServerSocket tlsSocket;
    private final ServerSocket plainSocket;

    /**
     * Starts the server once per JVM and returns it. The JVM is best started with
     * -Djdk.net.hosts.file=DIR/hosts -Djavax.net.ssl.trustStore=DIR/trust.p12
     * -Djavax.net.ssl.trustStorePassword=changeit (DIR also takes the key store); without them they
     * are set here to target/stand-in, which works while nothing has looked up a host yet.
     */
    public static synchronized StandInServer start() throws Exception {
        if (running == null) {
            if (System.getProperty("jdk.net.hosts.file") == null) {
                final File dir = new File("target/stand-in").getAbsoluteFile();
                System.setProperty("jdk.net.hosts.file", new File(dir, "hosts").getPath());
                System.setProperty("javax.net.ssl.trustStore", new File(dir, "trust.p12").getPath());
                System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
            }
            running = new StandInServer(new File(System.getProperty("jdk.net.hosts.file")));
            if (!InetAddress.getByName(HOSTS[0]).getHostAddress().equals(running.address)) {
                throw new IllegalStateException("the JVM does not read " + System.getProperty("jdk.net.hosts.file")
                        + ": start it with -Djdk.net.hosts.file=<that file> -Djavax.net.ssl.trustStore=<its folder>/trust.p12"
                        + " -Djavax.net.ssl.trustStorePassword=" + PASSWORD);
            }
            graphConnectionsAsOnAndroid();
            // The JVM keeps the trust store it read first; a fresh checkout writes it only now.
            final TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            final SSLContext trusting = SSLContext.getInstance("TLS");
            trusting.init(null, tmf.getTrustManagers(), null);
            SSLContext.setDefault(trusting);
            HttpsURLConnection.setDefaultSSLSocketFactory(trusting.getSocketFactory());
        }
        return running;
    }

    /**
     * Android's URLConnection reads a GET given a streaming mode; the JDK's throws ("cannot write to
     * a URLConnection if doOutput=false"), and Facebook's SDK sets one on every Graph request. So in
     * this JVM connections to the Graph stand-in (graph.example) drop the streaming mode.
     */
    private static void graphConnectionsAsOnAndroid() throws IOException {
        if (System.getProperties().put("standin.graph.handler", "set") != null) {
            return;
        }
        final java.net.URL base = new java.net.URL("https://graph.example/");
        java.net.URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new java.net.URLStreamHandler() {
            @Override
            protected java.net.HttpURLConnection openConnection(final java.net.URL u) throws IOException {
                final java.net.HttpURLConnection d = (java.net.HttpURLConnection) new java.net.URL(base, u.toExternalForm()).openConnection();
                // The wrapper forwards only the methods overridden here, so it does less than the
                // JDK's own HTTPS connection. getOutputStream is not forwarded and so throws
                // UnknownServiceException, as URLConnection's default does, and setDoOutput never
                // reaches d; the JDK's connection hands back a stream for the request body
                // instead. getHeaderFields gives an empty map and getHeaderField(int) gives null.
                // Because getResponseCode goes to d, getResponseMessage on the wrapper stays null,
                // unlike the JDK connection, which reports the server's reason phrase.
                return !u.getHost().equals("graph.example") ? d : new java.net.HttpURLConnection(u) {
                    @Override public void setChunkedStreamingMode(int n) { }
                    @Override public void setRequestMethod(String m) throws java.net.ProtocolException { d.setRequestMethod(m); }
                    @Override public String getRequestMethod() { return d.getRequestMethod(); }
                    @Override public void setRequestProperty(String k, String v) { d.setRequestProperty(k, v); }
                    @Override public String getRequestProperty(String k) { return d.getRequestProperty(k); }
                    @Override public void setConnectTimeout(int t) { d.setConnectTimeout(t); }
                    @Override public void setReadTimeout(int t) { d.setReadTimeout(t); }
                    @Override public InputStream getInputStream() throws IOException { return d.getInputStream(); }
                    @Override public InputStream getErrorStream() { return d.getErrorStream(); }
                    @Override public int getResponseCode() throws IOException { return d.getResponseCode(); }
                    @Override public String getHeaderField(String n) { return d.getHeaderField(n); }
                    @Override public void connect() throws IOException { d.connect(); }
                    @Override public void disconnect() { d.disconnect(); }
                    // Always false here, while the JDK's connection reports whether the request
                    // actually went through a proxy.
                    @Override public boolean usingProxy() { return false; }
                };
            }
        });
    }

    private StandInServer(final File hostsFile) throws Exception {
        final File dir = hostsFile.getAbsoluteFile().getParentFile();
        dir.mkdirs();
        final SSLContext tls = makeTls(dir);
        // A loopback address of its own, so several test JVMs can hold ports 443 and 80 at once.
        final Random random = new Random();
        ServerSocket tlsBound = null;
        ServerSocket plainBound = null;
        String ip = null;
        for (int attempt = 0; tlsBound == null; attempt++) {
            ip = "127." + (1 + random.nextInt(250)) + "." + random.nextInt(256) + "." + (1 + random.nextInt(250));
            try {
                final InetAddress bindTo = InetAddress.getByAddress(ipBytes(ip));
                final SSLServerSocket s = (SSLServerSocket) tls.getServerSocketFactory().createServerSocket();
                s.bind(new InetSocketAddress(bindTo, 443));
                final ServerSocket p = new ServerSocket();
                try {
                    p.bind(new InetSocketAddress(bindTo, 80));
                } catch (IOException e) {
                    s.close();
                    throw e;
                }
                tlsBound = s;
                plainBound = p;
            } catch (IOException e) {
                if (attempt > 20) {
                    throw e;
                }
            }
        }
        address = ip;
        tlsSocket = tlsBound;
        plainSocket = plainBound;
        final StringBuilder lines = new StringBuilder("127.0.0.1 localhost\n");
        for (final String host : HOSTS) {
            lines.append(ip).append(' ').append(host).append('\n');
        }
        try (OutputStream out = new FileOutputStream(hostsFile)) {
            out.write(lines.toString().getBytes(StandardCharsets.US_ASCII));
        }
        acceptLoop(tlsSocket);
        acceptLoop(plainSocket);
    }

    private static byte[] ipBytes(final String ip) {
        final String[] parts = ip.split("\\.");
        final byte[] bytes = new byte[4];
        for (int i = 0; i < 4; i++) {
            bytes[i] = (byte) Integer.parseInt(parts[i]);
        }
        return bytes;
    }

    /**
     * Makes (once) a self-signed key for all HOSTS in server.p12 and a trust store holding its
     * certificate in trust.p12.
     */
    /** The host names the certificate in the trust store was made for. */
    private static java.util.Set<String> names(final File trustFile) throws Exception {
        final KeyStore trust = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(trustFile)) {
            trust.load(in, PASSWORD.toCharArray());
        }
        final java.util.Set<String> names = new java.util.HashSet<>();
        final java.util.Collection<java.util.List<?>> san =
                ((java.security.cert.X509Certificate) trust.getCertificate("standin")).getSubjectAlternativeNames();
        for (final java.util.List<?> name : san == null ? java.util.List.<java.util.List<?>>of() : san) {
            names.add(String.valueOf(name.get(1)));
        }
        return names;
    }

    private static SSLContext makeTls(final File dir) throws Exception {
        final File keyFile = new File(dir, "server.p12");
        final File trustFile = new File(dir, "trust.p12");
        if (!keyFile.exists() || !trustFile.exists() || !names(trustFile).containsAll(java.util.Arrays.asList(HOSTS))) {
            keyFile.delete();
            final StringBuilder san = new StringBuilder("SAN=");
            for (int i = 0; i < HOSTS.length; i++) {
                san.append(i == 0 ? "" : ",").append("dns:").append(HOSTS[i]);
            }
            final Process keytool = new ProcessBuilder(
                    new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                    "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048",
                    "-validity", "3650", "-dname", "CN=stand-in backend", "-ext", san.toString(),
                    "-keystore", keyFile.getPath(), "-storetype", "PKCS12",
                    "-storepass", PASSWORD, "-keypass", PASSWORD)
                    .redirectErrorStream(true).start();
            final String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed: " + output);
            }
            final KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keyFile)) {
                keys.load(in, PASSWORD.toCharArray());
            }
            final KeyStore trust = KeyStore.getInstance("PKCS12");
            trust.load(null, null);
            trust.setCertificateEntry("standin", keys.getCertificate("standin"));
            final File tmp = new File(dir, "trust.p12.tmp");
            try (OutputStream out = new FileOutputStream(tmp)) {
                trust.store(out, PASSWORD.toCharArray());
            }
            if (!tmp.renameTo(trustFile)) {
                throw new IOException("cannot write " + trustFile);
            }
        }
        final KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyFile)) {
            keys.load(in, PASSWORD.toCharArray());
        }
        final KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD.toCharArray());
        final SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private void acceptLoop(final ServerSocket server) {
        final Thread thread = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    final Socket socket = server.accept();
                    final Thread worker = new Thread(() -> serve(socket), "stand-in-conn");
                    worker.setDaemon(true);
                    worker.start();
                } catch (IOException e) {
                    // closed or a failed handshake; keep accepting
                }
            }
        }, "stand-in-accept");
        thread.setDaemon(true);
        thread.start();
    }

    /** One request per connection; a WebSocket upgrade keeps the connection. */
    private void serve(final Socket socket) {
        try (Socket s = socket) {
            final InputStream in = s.getInputStream();
            final OutputStream out = s.getOutputStream();
            final String requestLine = readLine(in);
            if (requestLine == null || requestLine.isEmpty()) {
                return;
            }
            final Map<String, String> headers = new LinkedHashMap<>();
            String line;
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                final int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
                }
            }
            final String[] parts = requestLine.split(" ");
            final String target = parts.length > 1 ? parts[1] : "/";
            final String host = headers.getOrDefault("host", "").replaceFirst(":\\d+$", "");
            final int q = target.indexOf('?');
            final String path = q < 0 ? target : target.substring(0, q);
            if ("websocket".equalsIgnoreCase(headers.get("upgrade"))) {
                serveWebSocket(in, out, headers, path);
                return;
            }
            final byte[] body = readBody(in, headers);
            final Map<String, String> params = new LinkedHashMap<>();
            if (q >= 0) {
                parseForm(target.substring(q + 1), params);
            }
            final String type = headers.getOrDefault("content-type", "");
            if (type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            final Backend.Reply reply = backend.handle(host, path, params, type, body);
            final String head = "HTTP/1.1 " + reply.status + (reply.status == 200 ? " OK" : " Error") + "\r\n"
                    + "Content-Type: " + reply.contentType + "\r\n"
                    + "Content-Length: " + reply.body.length + "\r\n"
                    + "Connection: close\r\n\r\n";
            out.write(head.getBytes(StandardCharsets.ISO_8859_1));
            out.write(reply.body);
            out.flush();
        } catch (Exception e) {
            // the client went away
        }
    }

    static void parseForm(final String form, final Map<String, String> into) {
        for (final String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            final int eq = pair.indexOf('=');
            final String key = eq < 0 ? pair : pair.substring(0, eq);
            final String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.putIfAbsent(decode(key), decode(value));
        }
    }

    private static String decode(final String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static String readLine(final InputStream in) throws IOException {
        final ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        if (c == -1 && line.size() == 0) {
            return null;
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    private static byte[] readBody(final InputStream in, final Map<String, String> headers) throws IOException {
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            final ByteArrayOutputStream body = new ByteArrayOutputStream();
            while (true) {
                final String size = readLine(in);
                final int n = Integer.parseInt(size.split(";")[0].trim(), 16);
                if (n == 0) {
                    while (!readLine(in).isEmpty()) {
                        // trailers
                    }
                    return body.toByteArray();
                }
                body.write(in.readNBytes(n));
                readLine(in);
            }
        }
        final String length = headers.get("content-length");
        return length == null ? new byte[0] : in.readNBytes(Integer.parseInt(length));
    }

    private void serveWebSocket(final InputStream in, final OutputStream out, final Map<String, String> headers,
                                final String path) throws Exception {
        final String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                .digest((headers.get("sec-websocket-key") + WS_GUID).getBytes(StandardCharsets.ISO_8859_1)));
        out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
        final Backend.Channel channel = new Backend.Channel() {
            @Override
            public synchronized void send(final String text) {
                try {
                    writeFrame(out, 0x1, text.getBytes(StandardCharsets.UTF_8));
                } catch (IOException e) {
                    closed = true;
                }
            }

            @Override
            public void drop() {
                try {
                    out.close();
                } catch (IOException e) {
                    closed = true;
                }
            }
        };
        backend.onSocketOpen(channel, path);
        try {
            while (!channel.closed) {
                final int b0 = in.read();
                final int b1 = in.read();
                if (b0 < 0 || b1 < 0) {
                    break;
                }
                final int opcode = b0 & 0x0f;
                long len = b1 & 0x7f;
                if (len == 126) {
                    len = ((in.read() & 0xff) << 8) | (in.read() & 0xff);
                } else if (len == 127) {
                    len = 0;
                    for (int i = 0; i < 8; i++) {
                        len = (len << 8) | (in.read() & 0xff);
                    }
                }
                final byte[] mask = (b1 & 0x80) != 0 ? in.readNBytes(4) : null;
                final byte[] payload = in.readNBytes((int) len);
                if (mask != null) {
                    for (int i = 0; i < payload.length; i++) {
                        payload[i] ^= mask[i % 4];
                    }
                }
                if (opcode == 0x8) {
                    synchronized (channel) {
                        writeFrame(out, 0x8, payload);
                    }
                    break;
                } else if (opcode == 0x9) {
                    synchronized (channel) {
                        writeFrame(out, 0xA, payload);
                    }
                } else if (opcode == 0x1) {
                    backend.onSocketText(channel, new String(payload, StandardCharsets.UTF_8));
                }
            }
        } finally {
            channel.closed = true;
            backend.onSocketClosed(channel);
        }
    }

    private static void writeFrame(final OutputStream out, final int opcode, final byte[] payload) throws IOException {
        out.write(0x80 | opcode);
        if (payload.length < 126) {
            out.write(payload.length);
        } else if (payload.length < 65536) {
            out.write(126);
            out.write(payload.length >> 8);
            out.write(payload.length & 0xff);
        } else {
            out.write(127);
            for (int i = 7; i >= 0; i--) {
                out.write((int) ((long) payload.length >> (8 * i)) & 0xff);
            }
        }
        out.write(payload);
        out.flush();
    }
}
