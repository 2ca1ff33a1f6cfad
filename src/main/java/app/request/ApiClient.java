/*
 * Builds one form-style request and sends it by HTTP POST, returning the reply parsed as a JSON
 * object. Parameters build up in a single query string joined by '&'. Without an encrypted body
 * that string is the POST body; with one, the encrypted text is posted and the string is added to
 * the URL. The connect timeout is fixed at 20 seconds and the read timeout comes from setTimeout,
 * 20000 ms unless changed.
 */
package app.request;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * The parameters of one request and its HTTP exchange. Values are sent as given (callers encode
 * them), as a form body posted to the URL. With an encrypted body set, that text is the body and
 * the parameters go in the query string.
 */
public final class ApiClient {
    private final StringBuilder query = new StringBuilder();
    private String encryptedBody;
    private int timeout = 20000;

    public void putString(final String key, final String value) {
        // E.g. putString("a", "1") then putString("b", "2") builds "a=1&b=2".
        if (query.length() > 0) {
            query.append('&');
        }
        query.append(key).append('=').append(value);
    }

    /**
     * The value comes before the key here, unlike putString.
     */
    public void putInt(final int value, final String key) {
        putString(key, String.valueOf(value));
    }

    public void putLong(final long value, final String key) {
        putString(key, String.valueOf(value));
    }

    public void setEncryptedBody(final String body) {
        encryptedBody = body;
    }

    public void setTimeout(final int timeout) {
        this.timeout = timeout;
    }

    /**
     * Returns the reply, or null when it cannot be had.
     */
    public JSONObject fetchJson(final String url, final boolean useCache) {
        try {
            // Any failure, including a non-200 status or a reply that is not JSON, is logged and
            // turned into null.
            return fetchJsonWithPolicy(url, 0, useCache);
        } catch (Exception e) {
            Log.e("IRequest", "ERROR in fetchJson " + url, e);
            return null;
        }
    }

    public JSONObject fetchJsonWithPolicy(final String url, final int cachePolicy, final boolean useCache)
            throws Exception {
        final String body;
        final URL target;
        if (encryptedBody != null) {
            body = encryptedBody;
            // A URL already holding '?' gets "&" plus the query, one without gets "?"; an empty
            // query leaves the URL as it is.
            target = new URL(query.length() == 0 ? url : url + (url.indexOf('?') < 0 ? "?" : "&") + query);
        } else {
            body = query.toString();
            target = new URL(url);
        }
        final HttpURLConnection conn = (HttpURLConnection) target.openConnection();
        try {
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(timeout);
            conn.setUseCaches(useCache);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            final byte[] bytes = body.getBytes("UTF-8");
            // The length is the UTF-8 byte count, not the character count, so multi-byte
            // characters are counted in full.
            conn.setFixedLengthStreamingMode(bytes.length);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(bytes);
            }
            final int code = conn.getResponseCode();
            // Any status but 200 throws before the body is read.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + code + " from " + url);
            }
            final ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                final byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    reply.write(buf, 0, n);
                }
            }
            // The whole reply is decoded as UTF-8 and must be a single JSON object, otherwise
            // JSONObject throws.
            return new JSONObject(reply.toString("UTF-8"));
        } finally {
            // Runs on every path, so the connection is released after errors too.
            conn.disconnect();
        }
    }
}
