package app.billing;

import android.util.Base64;

/**
 * Base64 for payloads sent to and read from the server.
 */
public final class ByteUtils {

    /**
     * Decodes the first len bytes of Base64 text.
     */
    public static byte[] decode(final int len, final byte[] data) {
        return Base64.decode(data, 0, len, Base64.DEFAULT);
    }

    /**
     * Encodes the first len bytes as Base64 text bytes.
     */
    public static byte[] encode(final int len, final byte[] data) {
        return Base64.encode(data, 0, len, Base64.NO_WRAP);
    }

    public static String encode(final byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
